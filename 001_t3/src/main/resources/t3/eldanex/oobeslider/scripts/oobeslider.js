// The introduction slides over the page: oobeInit([{title, image, text}, ...]) shows them one at a
// time; Next goes on to the next slide, and the close button (or Done on the last slide) takes them
// away.
function oobeInit(slides) {
    var index = 0;
    var overlay = $('<div id="oobe-overlay"></div>');
    var close = $('<button class="oobe-close" title="Close">&times;</button>');
    var image = $('<img class="oobe-image" alt="">');
    var title = $('<h2 class="oobe-title"></h2>');
    var text = $('<p class="oobe-text"></p>');
    var count = $('<span class="oobe-count"></span>');
    var next = $('<button class="oobe-next"></button>');
    overlay.append($('<div id="oobe-slide"></div>').append(close, image, title, text,
            $('<div class="oobe-footer"></div>').append(count, next))).appendTo('body');

    function show() {
        image.attr('src', slides[index].image);
        title.text(slides[index].title);
        text.text(slides[index].text);
        count.text((index + 1) + ' of ' + slides.length);
        next.text(index + 1 < slides.length ? 'Next' : 'Done');
    }

    close.click(function () {
        overlay.remove();
    });
    next.click(function () {
        if (++index < slides.length) show(); else overlay.remove();
    });
    show();
}
