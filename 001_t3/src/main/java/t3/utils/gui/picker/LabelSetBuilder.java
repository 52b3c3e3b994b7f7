package t3.utils.gui.picker;

import java.util.Optional;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.SwtHelper;

/**
 * Collects any number of {@link Label} components, which together can be used to display
 * information to the user.
 */
class LabelSetBuilder {
  /**
   * Every slot starts unset; a getter returns empty until its setter has been given a live label.
   */
  private Label titleLabel = null;
  private Label subtitleLabel = null;
  private Label hintLabel = null;
  private Label valueLabel = null;
  private Label detailLabel = null;
  private Label statusLabel = null;
  private Label footerLabel = null;

  /**
   * No label is required; any subset may be set in any order, and setting one again replaces it.
   */
  public LabelSetBuilder() {}

  /**
   * Builder-pattern function for setting the title of the returned set of labels.
   *
   * @param title The label that should display the title of the LabelSet.
   * @return The LabelSetBuilder configured with that title.
   */
  public LabelSetBuilder setTitleLabel(Label title) {
    this.titleLabel = title;
    return this;
  }

  /**
   * Builder-pattern function for setting the subtitle of the returned LabelSet.
   *
   * @param subtitle The label that should display the subtitle of the LabelSet.
   * @return The LabelSetBuilder configured with that subtitle.
   */
  public LabelSetBuilder setSubtitleLabel(Label subtitle) {
    this.subtitleLabel = subtitle;
    return this;
  }

  /**
   * Builder-pattern function for setting the hint of the returned set of labels.
   *
   * @param hint The label that should display the hint of the LabelSet.
   * @return The LabelSetBuilder configured with that hint.
   */
  public LabelSetBuilder setHintLabel(Label hint) {
    this.hintLabel = hint;
    return this;
  }

  /**
   * Builder-pattern function for setting the value of the returned set of labels.
   *
   * @param value The label that should display the value of the LabelSet.
   * @return The LabelSetBuilder configured with that value.
   */
  public LabelSetBuilder setValueLabel(Label value) {
    this.valueLabel = value;
    return this;
  }

  /**
   * Builder-pattern function for setting the detail of the returned set of labels.
   *
   * @param detail The label that should display the detail of the LabelSet.
   * @return The LabelSetBuilder configured with that detail.
   */
  public LabelSetBuilder setDetailLabel(Label detail) {
    this.detailLabel = detail;
    return this;
  }

  /**
   * Builder-pattern function for setting the status of the returned set of labels.
   *
   * @param status The label that should display the status of the LabelSet.
   * @return The LabelSetBuilder configured with that status.
   */
  public LabelSetBuilder setStatusLabel(Label status) {
    this.statusLabel = status;
    return this;
  }

  /**
   * Builder-pattern function for setting the footer of the returned set of labels.
   *
   * @param footer The label that should display the footer of the LabelSet.
   * @return The LabelSetBuilder configured with that footer.
   */
  public LabelSetBuilder setFooterLabel(Label footer) {
    this.footerLabel = footer;
    return this;
  }

  /** @return Optional: the title label, if it is set and isn't disposed. */
  public Optional getTitleLabel() {
    // A label disposed after being set is reported as empty rather than returned, so callers never
    // receive a dead widget.
    return SwtHelper.isWidgetNullOrDisposed((Widget) titleLabel) ? Optional.empty(): Optional.of(titleLabel);
  }

  /** @return Optional: the subtitle label, if it is set and isn't disposed. */
  public Optional getSubtitleLabel() {
    return SwtHelper.isWidgetNullOrDisposed((Widget) subtitleLabel) ? Optional.empty(): Optional.of(subtitleLabel);
  }

  /** @return Optional: the hint label, if it is set and isn't disposed. */
  public Optional getHintLabel() {
    return SwtHelper.isWidgetNullOrDisposed((Widget) hintLabel) ? Optional.empty(): Optional.of(hintLabel);
  }

  /** @return Optional: the value label, if it is set and isn't disposed. */
  public Optional getValueLabel() {
    return SwtHelper.isWidgetNullOrDisposed((Widget) valueLabel) ? Optional.empty(): Optional.of(valueLabel);
  }

  /**
   * @return Optional: the detail label, if it is set and isn't disposed.
   */
  public Optional getDetailLabel() {
    // Same null-or-disposed rule as the other getters; the builder never clears the field itself.
    return SwtHelper.isWidgetNullOrDisposed((Widget) detailLabel) ? Optional.empty(): Optional.of(detailLabel);
  }

  /**
   * @return Optional: the status label, if it is set and isn't disposed.
   */
  public Optional getStatusLabel() {
    return SwtHelper.isWidgetNullOrDisposed((Widget) statusLabel) ? Optional.empty(): Optional.of(statusLabel);
  }

  /**
   * @return Optional: the footer label, if it is set and isn't disposed.
   */
  public Optional getFooterLabel() {
    return SwtHelper.isWidgetNullOrDisposed((Widget) footerLabel) ? Optional.empty(): Optional.of(footerLabel);
  }
}
