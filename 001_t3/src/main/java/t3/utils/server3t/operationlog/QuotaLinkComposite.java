/*
 * Shows a one-line remaining-quota message with a learn-more link for the configured Server 3T
 * host, or an empty link when there is nothing to show. Two sources drive it: usage reports pushed
 * by ServerStateRegistry, and saves of Server 3T properties, which make refreshQuota look up the
 * current report for the configured host and port. Both paths end in updateQuotaText, which runs
 * on the UI thread and lays out the parent again. Both listeners are registered in the constructor
 * and removed when the composite is disposed.
 */
package t3.utils.server3t.operationlog;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.Feature2;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.server3t.ServerStateRegistry;
import t3.utils.server3t.ServerDeliveryState;
import t3.utils.server3t.SignedUsageReport;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Shows the remaining quota with a "(learn more)" link, or nothing when
 * no usage report is available or the quota is infinite.
 */
public class QuotaLinkComposite extends Composite {

    private Link quotaLink;
    /**
     * Chooses the label wording only: "Server 3T quota" when true, plain "quota" otherwise.
     */
    private final boolean serverQuota;

    /**
     * Create the composite.
     * @param parent the parent composite
     * @param serverQuota true indicates that it's a server quota, as
     * opposed to the total app quota
     */
    public QuotaLinkComposite(Composite parent, boolean serverQuota) {
        super(parent, SWT.NONE);
        this.serverQuota = serverQuota;

        // initLayout must run before any listener fires or refreshQuota runs, since both write to
        // quotaLink.
        initLayout();

        // The lambda parameter is the pushed report; work is posted with asyncExec so the Link is
        // touched only on the UI thread, as SWT requires, and when Server 3T use is off the report
        // is ignored and the text cleared.
        final Consumer<SignedUsageReport> usageReportConsumer = consumer -> getDisplay().asyncExec(() -> {
            if (AppProperties.getInstance().isUseServer3t()) {
                updateQuotaText(consumer);
            } else {
                updateQuotaText(null);
            }
        });
        ServerStateRegistry.getInstance().addListener(usageReportConsumer);
        addDisposeListener(e -> ServerStateRegistry
            .getInstance().removeListener(usageReportConsumer));
        // Refreshes only when a saved property name equals "useServer3T" or starts with
        // "server3t"; saves of any other properties are ignored.
        final PropertiesSavedListener onChange = propss -> SwtHelper.runSyncOnDefaultDisplay(() -> {
            if (propss.stream().anyMatch(x -> ( //
                x.equals("useServer3T") || //
                ((String) x).startsWith("server3t")
            )))
            {
                refreshQuota();
            }
        });
        AppProperties.getInstance().addSaveListener(onChange);
        addDisposeListener(e -> AppProperties.getInstance().removeSaveListener(onChange));

        // Initial fill, so the link shows the current quota without waiting for the next report or
        // save.
        refreshQuota();
    }

    private void initLayout() {
        setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(false, true)
            .align(SWT.FILL, SWT.CENTER)
            .create());
        // On macOS a 2-pixel top margin is added; other platforms get none.
        setLayout(LayoutBuilder.swtDefaults()
            .extendedMargins(0, 0, (Platform.isMac() ? 2 : 0), 0)
            .create());

        quotaLink = new Link(this, SWT.NONE);
        quotaLink.setLayoutData(LayoutDataBuilder.fillDefaults()
            .grab(true, true)
            .align(SWT.FILL, SWT.CENTER)
            .create());
        quotaLink.addSelectionListener(new QuotaLinkSelectionListener(this));
    }

    private void refreshQuota() {
        final SignedUsageReport report;
        if (AppProperties.getInstance().isUseServer3t()) {
            String key = String.format("https://%s:%d",
                AppProperties.getInstance().getServer3tHostName(),
                AppProperties.getInstance().getServer3tPort());
            report = Optional.ofNullable(ServerStateRegistry.getInstance().getStateBySource(key))
                .map(ServerDeliveryState::getUsageReport)
                .orElse(null);
        } else {
            report = null;
        }

        updateQuotaText(report);
    }

    private void updateQuotaText(@Nullable SignedUsageReport report) {
        // Guards the async and save callbacks that can arrive after the link has been disposed.
        if (quotaLink.isDisposed()) {
            return;
        }
        if (report != null && !report.isQuotaInfinite()) {
            // Remaining is clamped at zero: with a quota of 1000 bytes and 250 used it is 750, but
            // with 1200 used it is 0 rather than -200.
            long remaining = Math.max(report.getQuotaBytes() - report.getTotalBytes(), 0L);
            quotaLink.setText(String.format(
                "Remaining %s: %s of %s %s",
                (serverQuota
                     ? "Server 3T quota"
                     : "quota"),
                TextUtils.formatBytes(remaining),
                TextUtils.formatBytes(report.getQuotaBytes()),
                new Feature2(Feature2.homePage.getUrl() + "server-3t/").withUtmSource("toolbar").withUtmCampaign("faq").formatHtmlLink("(learn more)")));
        } else {
            quotaLink.setText("");
        }
        // The link text and its length change here, including to empty, so the parent is laid out
        // again with all descendants to resize the row.
        getParent().layout(true, true);
    }
}
