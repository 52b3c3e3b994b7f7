/*
 * Modal editor for a task's execution target and schedule. It offers three kinds of schedule
 * (once, daily, recurring) as panels in a stack layout, chosen by a combo. Each panel composite
 * stores a ScheduleSection in its data slot. updatePreview asks the selected section to rebuild
 * the shared schedule field from its widgets, shows the description and enables Save only when a
 * description exists; applySchedule works the other way. After the widgets exist, afterCreate
 * picks the section for the incoming schedule and loads it, which also selects that panel.
 */
package t3.f.scheduling;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import app.task.TaskTarget;
import app.task.SingularSchedule;
import app.task.RecurringSchedule;
import app.task.TaskSchedule;
import t3.utils.AppLicense;
import t3.utils.Platform;
import t3.utils.TextUtils;
import t3.utils.appprops.AppProperties;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class ScheduleDialog extends BaseDialog
{

	/**
	 * The schedule being edited. Each updatePreview replaces it with a fresh object from the
	 * active section, so after any edit it mirrors the widgets. Sections also read its zone when
	 * they build the next one.
	 */
	TaskSchedule schedule;

	/**
	 * Set from the remote-server-enabled property. Together with the add-on license it decides
	 * whether createDialogArea builds the target radios.
	 */
	private final boolean localAllowed;
	private final boolean allTasksSchedulable;
	/**
	 * When true, the constructor forces the REMOTE target, and createTargetSection disables the
	 * local radio, but only if all tasks are schedulable.
	 */
	private final boolean remoteOnly;

	/**
	 * Bold copy of the container font, or null when the font has no data; in that case the prompts
	 * keep the default font.
	 */
	private Font font = null;

	/**
	 * Both radios stay null when the target section is not built. The target accessors then report
	 * LOCAL and select nothing.
	 */
	private Button localButton;
	private Button serverButton;

	private Combo scheduleCombo;
	/**
	 * Assigned in both platform branches of createButtonsForButtonBar. updatePreview toggles
	 * whether it is enabled and checks it for null or disposal first.
	 */
	private Button saveButton = null;

	/**
	 * Selects a combo index and shows its panel: 0 is once, 1 daily, 2 recurring, the order in
	 * which createPanels adds them. Each section calls it at the end of applySchedule.
	 */
	Consumer<Integer> panelSelector;
	/**
	 * Returns the panel for the current combo index, or null when nothing is selected.
	 */
	private Supplier<Composite> selectedPanel;
	/**
	 * Maps a schedule to the section whose panel can show it; createPanels sets it.
	 */
	private Function<TaskSchedule, ScheduleSection> panelForSchedule;

	private Label summaryLabel;

	private Label previewLabel;

	/**
	 * The recurring panel's month-day and weekday toggle bars. RecurringSection reads and sets
	 * them through each item's PatternKey data.
	 */
	PatternBar monthDays;
	WeekdayBar weekdays;

	/**
	 * Foreground colour of the zone labels beside each time widget.
	 */
	private final Color hintColor;

	/**
	 * A null schedule is replaced by today at midnight. The remoteOnly target is set on the
	 * schedule before any widget exists; the radios are later set from it by the section's
	 * applySchedule.
	 */
	protected ScheduleDialog(Shell parentShell, TaskSchedule schedule, boolean allTasksSchedulable, boolean remoteOnly)
	{
		super(parentShell);

		this.schedule = (schedule != null) ? schedule : createDefaultSchedule();
		this.localAllowed = AppProperties.getInstance().isRemoteServerEnabled();
		this.allTasksSchedulable = allTasksSchedulable;
		this.remoteOnly = remoteOnly;

		if (remoteOnly)
			this.schedule.setTarget(TaskTarget.REMOTE);

		setTitle("Task schedule editor");

		// Uses the theme's placeholder colour under a custom theme, otherwise mid grey, RGB 127,
		// 127, 127.
		hintColor = ThemeManager.instance.isCustomTheme() ? Theme.getColor("text-placeholder") : ColorUtils.getColor(127, 127, 127);
	}

	public TaskSchedule getSchedule()
	{
		return schedule;
	}

	/**
	 * Takes today's date in the system zone at 00:00. At 14:35 on some day it gives that day at
	 * 00:00, which is already past, so validateSchedule rejects saving it unchanged.
	 */
	private TaskSchedule createDefaultSchedule()
	{
		// Today at midnight in the system zone
		ZoneId zone = ZoneId.systemDefault();
		ZonedDateTime now = ZonedDateTime.now(zone);
		return new SingularSchedule(TaskTarget.LOCAL, zone, now.getYear(), now.getMonthValue(), now.getDayOfMonth(),
			0, 0);
	}

	/**
	 * Buttons are ordered by platform: Save first on Windows, Cancel first elsewhere. Both
	 * branches assign saveButton, so the listener line after them never sees null.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Custom id; OkListener validates before closing
		if (Platform.isWindows())
		{
			saveButton = createButton(parent, 3, "Save", true);

			createButton(parent, CANCEL, "Cancel", false);
		}
		else
		{
			createButton(parent, CANCEL, "Cancel", false);

			saveButton = createButton(parent, 3, "Save", true);

		}

		saveButton.addSelectionListener(new OkListener(this));
	}

	/**
	 * Order matters. The bold font is made before the prompts that use it, and
	 * createScheduleSelector builds the combo that createPanels then fills and wires.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = createBaseComposite(parent);

		// Use modified font
		FontData[] fontData = container.getFont().getFontData();
		if (fontData.length > 0)
		{
			// Created on the default display from the first font entry. The container's dispose
			// listener frees it when the dialog closes.
			font = new org.eclipse.swt.graphics.Font(Display.getDefault(), fontData[0].getName(),
				fontData[0].getHeight(), SWT.BOLD);
			container.addDisposeListener(e -> font.dispose());
		}

		// Without the radios, getExecutionTarget returns LOCAL, so each schedule a section builds
		// gets that target.
		if (AppLicense.hasAddOnLicense() && localAllowed)
		{
			createTargetSection(container);
		}
		createScheduleSelector(container);
		createPanels(container);

		return container;
	}


	/**
	 * Loads the incoming schedule into its panel. It needs panelForSchedule, which createPanels
	 * sets, so it cannot run before createDialogArea.
	 */
	@Override
	protected void afterCreate()
	{
		super.afterCreate();

		syncPanelFromSchedule();
	}

	/**
	 * Reuses the base dialog area and gives it a filling layout with 20-pixel margins and 10-pixel
	 * spacing.
	 */
	private Composite createBaseComposite(Composite parent)
	{
		Composite container;
		container = (Composite) super.createDialogArea(parent);

		container.setLayoutData(
			LayoutDataBuilder.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,true).create());
		container.setLayout(
			LayoutBuilder.swtDefaults().margins(20, 20).spacing(10, 10).create());

		return container;
	}

	/**
	 * Builds the prompt and the two target radios. When some tasks cannot run on the server, it
	 * adds a warning icon in a third column and disables the server radio.
	 */
	private void createTargetSection(final Composite container)
	{
		Composite targetSection = new Composite(container, SWT.NONE);
		// The third column holds the warning icon. The prompt spans all columns, so it sits alone
		// on the first row.
		int colCount = 2;
		if (!allTasksSchedulable)
			colCount = 3;
		targetSection.setLayout(LayoutBuilder.fillDefaults().numColumns(colCount).create());

		Label prompt = new Label(targetSection, SWT.NONE);
		prompt.setText("Execution target:");
		if (font != null)
		{
			prompt.setFont(font);
		}
		prompt.setLayoutData(LayoutDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).grab(true, false).span(colCount, 1).create());

		localButton = new Button(targetSection, SWT.RADIO);
		localButton.setText("Local Acme Desk application");

		serverButton = new Button(targetSection, SWT.RADIO);
		serverButton.setText("Acme Hub");

		// Selecting either radio rebuilds the schedule, so its target follows the radios.
		localButton.addSelectionListener(new LocalTargetListener(this));

		serverButton.addSelectionListener(new ServerTargetListener(this));

		if (!allTasksSchedulable)
		{
			Label icon = new Label(targetSection, SWT.NONE);
			icon.setImage(IconRegistry.getIcon(IconKey.Warning));
			icon.setToolTipText("Acme Hub only supports scheduling of export and SQL migration tasks.");
			icon.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.CENTER, SWT.BEGINNING).create());

			serverButton.setEnabled(false);
		}
		else if (remoteOnly)
		{
			localButton.setEnabled(false);
		}
		// The separator goes into the outer container, not the target section. It therefore spans
		// the dialog's width and exists only when the target section does.
		Label ruler = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		ruler.setLayoutData(LayoutDataBuilder.fillDefaults().
			align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}


	/**
	 * Adds the prompt and an empty combo; createPanels adds the items.
	 */
	private void createScheduleSelector(final Composite container)
	{
		Label prompt = new Label(container, SWT.NONE);
		prompt.setText("Execution schedule:");
		if (font != null)
		{
			prompt.setFont(font);
		}
		prompt.setLayoutData(LayoutDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		scheduleCombo = (Combo) WidgetFactory.COMBO.create(container);
		scheduleCombo.setLayoutData(LayoutDataBuilder.swtDefaults()
			.align(SWT.FILL, SWT.CENTER).grab(true, false).indent(-1, 0).create());
	}

	/**
	 * Combo item i and panels entry i must describe the same kind, because selectedPanel and
	 * panelSelector use one index for both lists. That is why items and panels are added in pairs.
	 */
	private void createPanels(final Composite container)
	{
		final StackLayout layout = new StackLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		Composite panelContainer = new Composite(container, SWT.NONE);
		panelContainer.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).create());
		panelContainer.setLayout(layout);

		final List<Composite> panels = new ArrayList<>();

		scheduleCombo.add("Once");
		final Composite onceSection = createOncePanel(panelContainer);
		panels.add(onceSection);

		scheduleCombo.add("Daily");
		final Composite dailySection = createDailyPanel(panelContainer);
		panels.add(dailySection);

		scheduleCombo.add("Recurring");
		final Composite recurringSection = createRecurringPanel(panelContainer);
		panels.add(recurringSection);

		// Combo index -1, meaning no selection, yields null, and refreshPanel and updatePreview
		// then do nothing.
		selectedPanel = () -> {
			int selectedIndex = scheduleCombo.getSelectionIndex();
			if (selectedIndex < 0 || selectedIndex >= panels.size())
				return null;
			return panels.get(selectedIndex);
		};

		// Readjust the layout when selection changes
		Runnable refreshPanel = () -> {
			Composite active = selectedPanel.get();
			if (active == null)
				return;
			layout.topControl = active;
			panelContainer.layout();
			updatePreview();
		};

		// Combo.select does not raise a selection event, so the refresh is run explicitly here.
		panelSelector = (selectedIndex) -> {
			scheduleCombo.select(selectedIndex);
			refreshPanel.run();
		};

		// Attach selection listener
		scheduleCombo.addSelectionListener(new RunnableListener(this, refreshPanel));

		// A recurring schedule whose month-day field is "*" goes to the daily panel, matching what
		// DailySection builds. Any other pattern, such as "1,15" or "", goes to the recurring
		// panel. Other schedule types give null.
		panelForSchedule = (schedule) -> {
			if (schedule instanceof SingularSchedule)
				return (ScheduleSection) onceSection.getData();

			if (schedule instanceof RecurringSchedule)
			{
				RecurringSchedule rs = (RecurringSchedule) schedule;
				if (rs.getDayOfMonthField().getPattern().equals("*"))
				{
					return (ScheduleSection) dailySection.getData();
				}
				else
				{
					return (ScheduleSection) recurringSection.getData();
				}
			}
			return null;
		};
	}

	/**
	 * Writes the current schedule's zone abbreviation beside the once panel's time. Listeners call
	 * it after updatePreview, so it reflects the rebuilt schedule.
	 */
	final void updateSummary()
	{
		summaryLabel.setText(schedule.getZoneAbbreviation());
	}

	/**
	 * The section stored in the container's data is what updatePreview and panelForSchedule get
	 * back from this panel.
	 */
	private Composite createOncePanel(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		container.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).spacing(10, 5).numColumns(2).equalWidth(false).create());

		Label label;

		label = new Label(container, SWT.NONE);
		label.setText("Date:");

		DateTime date = new DateTime(container, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		date.addSelectionListener(new DateChangedListener(this));

		label = new Label(container, SWT.NONE);
		label.setText("Time:");

		Composite time = new Composite(container, SWT.NONE);
		time.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		time.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		DateTime hour = new DateTime(time, SWT.BORDER | SWT.TIME | SWT.SHORT);
		// Starts at 00:00 until applySchedule loads the incoming schedule.
		hour.setTime(0, 0, 0);
		hour.addSelectionListener(new TimeChangedListener(this));

		// summaryLabel exists only in this panel, and updateSummary writes it.
		summaryLabel = new Label(time, SWT.NONE);
		summaryLabel.setForeground(hintColor);
		summaryLabel.setLayoutData(LayoutDataBuilder.fillDefaults().hint(200, SWT.DEFAULT).create());

		container.setData(new OnceSection(this, date, hour));

		return container;
	}


	private Composite createDailyPanel(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		container.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).numColumns(2).equalWidth(false).create());

		Label label;

		label = new Label(container, SWT.NONE);
		label.setText("Time:");

		Composite time = new Composite(container, SWT.NONE);
		time.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		time.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		DateTime hour = new DateTime(time, SWT.BORDER | SWT.TIME | SWT.SHORT);
		hour.setTime(0, 0, 0);
		hour.addSelectionListener(new DailyTimeListener(this));

		// Only DailySection.applySchedule fills this with the zone abbreviation; later edits do
		// not.
		Label localTimeLabel = new Label(time, SWT.NONE);
		localTimeLabel.setForeground(hintColor);
		localTimeLabel.setLayoutData(LayoutDataBuilder.fillDefaults().hint(200, SWT.DEFAULT).create());

		container.setData(new DailySection(this, hour, localTimeLabel));

		return container;
	}

	private Composite createRecurringPanel(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		container.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).numColumns(2).create());

		Label label;

		label = new Label(container, SWT.NONE);
		label.setText("Month days:");

		// Both bars get updatePreview as a callback, and a border except on macOS.
		monthDays = new PatternBar(container, (Platform.isMac() ? SWT.NONE : SWT.BORDER) | SWT.FLAT, this::updatePreview);

		label = new Label(container, SWT.NONE);
		label.setText("Weekdays:");
		label.setLayoutData(LayoutDataBuilder.fillDefaults().indent(0, 5).align(SWT.FILL, SWT.FILL).grab(true, true).create());

		weekdays = new WeekdayBar(container, (Platform.isMac() ? SWT.NONE : SWT.BORDER) | SWT.FLAT, this::updatePreview);

		label = new Label(container, SWT.NONE);
		label.setText("Time:");

		Composite time = new Composite(container, SWT.NONE);
		time.setLayoutData(LayoutDataBuilder.swtDefaults().create());
		time.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

		DateTime hour = new DateTime(time, SWT.BORDER | SWT.TIME | SWT.SHORT);
		hour.setTime(0, 0, 0);
		hour.addSelectionListener(new RecurringTimeListener(this));

		Label localTimeLabel = new Label(time, SWT.NONE);
		localTimeLabel.setForeground(hintColor);
		localTimeLabel.setLayoutData(LayoutDataBuilder.fillDefaults().hint(200, SWT.DEFAULT).create());

		Composite previewPanel = new Composite(container, (Platform.isMac() ? SWT.NONE : SWT.BORDER));
		previewPanel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).span(2, 1).hint(400, 50).create());
		previewPanel.setLayout(LayoutBuilder.fillDefaults().create());

		// previewLabel exists only in this panel. The once and daily panels still compute a
		// description, which drives Save, but show no text.
		previewLabel = new Label(previewPanel, SWT.WRAP);
		previewLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		container.setData(new RecurringSection(this, hour, localTimeLabel));

		return container;
	}

	/**
	 * Absent or disposed radios mean LOCAL. Otherwise the result is REMOTE whenever the local
	 * radio is not selected, including when neither radio is.
	 */
	final TaskTarget getExecutionTarget()
	{
		if (SwtHelper.isWidgetNullOrDisposed(localButton) ||
			SwtHelper.isWidgetNullOrDisposed(serverButton))
			return TaskTarget.LOCAL;

		return (localButton.getSelection()) ?
			TaskTarget.LOCAL : TaskTarget.REMOTE;
	}

	/**
	 * Does nothing without radios; otherwise selects the radio matching target and clears the
	 * other.
	 */
	final void setExecutionTarget(TaskTarget target)
	{
		if (SwtHelper.isWidgetNullOrDisposed(localButton) ||
			SwtHelper.isWidgetNullOrDisposed(serverButton))
			return;

		localButton.setSelection(target == TaskTarget.LOCAL);
		serverButton.setSelection(target == TaskTarget.REMOTE);
	}

	/**
	 * Replaces the shared schedule with one built by the active section. Because it runs on every
	 * edit, panel switch and Save, the schedule field follows the visible panel's widgets.
	 */
	final void updatePreview()
	{
		Composite active = selectedPanel.get();
		if (active == null)
			return;

		ScheduleSection section = (ScheduleSection) active.getData();
		schedule = section.createSchedule();

		String description = schedule.describe();

		String previewMessage;
		// A null or empty description disables Save and any text enables it, so Save tracks
		// whether the current widgets form a describable schedule.
		if (TextUtils.isNullOrEmpty(description))
		{
			previewMessage = "No schedule preview available. "
				+ "To continue, please select any day of the month or week from the options above.";

			if (!SwtHelper.isWidgetNullOrDisposed(saveButton))
			{
				saveButton.setEnabled(false);
			}
		}
		else
		{
			previewMessage = "The selected task will run every " + description;
			if (!SwtHelper.isWidgetNullOrDisposed(saveButton))
			{
				saveButton.setEnabled(true);
			}
		}


		if (!SwtHelper.isWidgetNullOrDisposed((Widget) previewLabel))
			previewLabel.setText(previewMessage);
	}

	/**
	 * Lets the matching section push the schedule into its widgets. Its panelSelector call then
	 * runs updatePreview, which replaces the field with a copy rebuilt from those widgets. A type
	 * that panelForSchedule maps to null makes the apply call throw NullPointerException.
	 */
	private void syncPanelFromSchedule()
	{
		ScheduleSection section = panelForSchedule.apply(schedule);

		section.applySchedule(schedule);
	}


	/**
	 * Only single-moment schedules are checked; recurring ones pass. The warning for a repeated
	 * moment still returns true, so saving goes ahead.
	 */
	final boolean validateSchedule()
	{
		if (schedule instanceof SingularSchedule)
		{
			SingularSchedule os = (SingularSchedule) schedule;
			LocalDateTime ldt = os.toLocalDateTime();
			if (ldt.isBefore(LocalDateTime.now()))
			{
				MessageDialogs.showError(getShell(),
					"Invalid schedule", "The selected moment is in the past, thus the selected task(s) would never run.");
				return false;
			}

			ZoneId zone = os.getZone();
			// No offsets means a local time skipped by a clock change, e.g. 02:30 when clocks jump
			// from 02:00 to 03:00. Two offsets mean a time that occurs twice when clocks fall
			// back.
			List<ZoneOffset> options = zone.getRules().getValidOffsets(ldt);
			if (options.isEmpty())
			{
				MessageDialogs.showError(getShell(),
					"Invalid schedule", "The selected moment does not exist due to a gap in the zone's time-line, typically caused by daylight savings, thus the selected task(s) would never run.");
				return false;
			}
			else if (options.size() > 1)
			{
				MessageDialogs.showWarning(getShell(),
					"Selected moment exists multiple times", "The selected moment exists " + options.size() + " times in the zone's time-line, typically caused by daylight savings, thus the selected task(s) will run multiple times.");

			}
		}
		return true;
	}

	// Redeclared so the OK button listener of this package may call it.
	@Override
	protected void setReturnCode(int code)
	{
		super.setReturnCode(code);
	}
}
