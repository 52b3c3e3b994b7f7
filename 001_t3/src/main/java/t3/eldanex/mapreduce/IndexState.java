package t3.eldanex.mapreduce;

/**
 * An option panel of a stage of the job (map, reduce, finalize) that can show its input and its
 * output in a result tab. The tool bar's run and export items act on the selected stage.
 */
interface IndexState {

    /** Tool tip of the item that shows the stage's input. */
    String getRunTooltipText();

    /** Tool tip of the item that shows the stage's output. */
    String getExportTooltipText();

    /** Shows the input of the stage. */
    void run();

    /** Shows the output of the stage. */
    void export();

    /** Redraws the panel from its settings. */
    void refreshContent();

    /** The default action of the stage: showing its output. */
    void performAction();
}
