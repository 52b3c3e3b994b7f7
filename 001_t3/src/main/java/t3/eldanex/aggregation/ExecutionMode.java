package t3.eldanex.aggregation;

/**
 * What a pipeline run is for: the whole pipeline, or the input or the output of one stage.
 */
public enum ExecutionMode
{
	/**
	 * Input and Output apply to one chosen stage. FullPipeline needs none.
	 */
	FullPipeline, Input, Output
}
