/*
 * Wraps another Notifier: each notice passed to post is marked acknowledged with markAcknowledged
 * and then handed on, while removal and lookup by kind go straight to the target.
 */
package t3.eldanex.license.notice;

class ForwardingNoticeSink implements Notifier {
    final Notifier target;

    /**
     * @param target interface onto which the notice is forwarded
     */
    ForwardingNoticeSink(Notifier target) {
        this.target = target;
    }

    @Override
    public void post(NoticeBuilder notice) {
        target.post(notice.markAcknowledged());
    }

    @Override
    public void removeByKind(NoticeKind kind) {
        target.removeByKind(kind);
    }

    @Override
    public boolean hasNotice(NoticeKind kind) {
        return target.hasNotice(kind);
    }
}
