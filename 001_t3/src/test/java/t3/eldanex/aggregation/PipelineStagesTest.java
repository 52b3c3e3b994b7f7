/*
 * Covers the stage side of the aggregation editor. It checks which operators AggregationStage
 * offers for a server version and target, and how a stage still holding its template is
 * recognised. It checks how StageTreeContentProvider splits a stage into lines, and how stages are
 * saved into a session and restored. The session tests point StateManager at a file in a temporary
 * folder and reset it with null in a finally block, whether or not the asserts pass.
 */
package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.version.ServerVersion;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateManager;
import t3.utils.state.StateParams;

/** Building the pipeline stage by stage: the stage menu, stage templates, the pipeline tree and the saved session. */
class PipelineStagesTest {

    @Test
    void addStageMenuOffersOnlyWhatTheServerAndTargetSupport() {
        // Server 3.4 on a collection lacks $merge and $currentOp, while server 4.2 on the admin
        // database with no collection offers both.
        List<AggregationStage> onCollection = AggregationStage.getCompatibleOperators(ServerVersion.of(3, 4), "shop", "orders");
        assertTrue(onCollection.contains(AggregationStage.LOOKUP));
        assertTrue(onCollection.contains(AggregationStage.FACET));
        assertFalse(onCollection.contains(AggregationStage.MERGE));
        assertFalse(onCollection.contains(AggregationStage.CURRENTOP));

        List<AggregationStage> onDatabase = AggregationStage.getCompatibleOperators(ServerVersion.of(4, 2), "admin", null);
        assertTrue(onDatabase.contains(AggregationStage.CURRENTOP));
        assertTrue(onDatabase.contains(AggregationStage.MERGE));
        // isInCompatibleVersion looks at the version alone, and $merge already passes at 4.0.
        assertTrue(AggregationStage.MERGE.isInCompatibleVersion(ServerVersion.of(4, 0)));
    }

    @Test
    void aStageStillHoldingItsTemplateIsRecognised() {
        AggregationStage lookup = AggregationStage.fromOperatorName("$lookup");
        String template = lookup.getTemplateDescription(ServerVersion.of(5, 0), "shop", "orders");

        // Reflowing the template's line breaks and indentation still counts as the template, but
        // filling in the from field makes it a real specification.
        assertTrue(lookup.isTemplateDescription(template.replace("\n    ", " ")));
        assertFalse(lookup.isTemplateDescription(template.replace("from: \"\"", "from: \"items\"")));
        // An unknown operator name gives null rather than an exception.
        assertNull(AggregationStage.fromOperatorName("$nosuch"));
    }

    @Test
    void pipelineTreeShowsEachStageWithItsLines() {
        Stage stage = Stage.create(3, "$match", "{\n    status: \"A\"\n}\n", true, false, false);
        // The surrounding spaces are dropped and the text is split at newlines into three lines,
        // the inner line keeping its four-space indent.
        stage.setSpecification("  {\n    qty: 1\n}  ");

        StageTreeContentProvider tree = new StageTreeContentProvider();
        Object[] lines = tree.getChildren(stage);
        assertEquals(List.of("{", "    qty: 1", "}"), java.util.Arrays.stream(lines).map(l -> ((StageLine) l).text).toList());
        assertTrue(tree.hasChildren(stage));
        // After setSpecification the stage is no longer reported as holding its template.
        assertFalse(stage.isSpecificationTemplate());
        // The true form gives the long label with the disabled marker; the false form gives only
        // the number.
        assertEquals("Stage 3 [disabled]", stage.formatLabel(true));
        assertEquals("3", stage.formatLabel(false));
    }

    @Test
    void stagesComeBackFromTheSavedSession(@TempDir Path dir) {
        Path file = dir.resolve("session.xml");
        StateManager.initializeAt(file);
        try {
            Stage stage = Stage.create(2, "$sort", "{ qty: -1 }", true, false, false);
            // The map stays in memory; after the session is written, reinitialised on the same
            // file and started, restoring from it must give an equal Stage with its template and
            // enabled flags intact.
            Map<String, Object> saved = stage.toStateMap(new CompositeAggregationFactory());
            StateManager.getInstance().capture();
            StateManager.getInstance().write();

            StateManager.initializeAt(file);
            StateManager.getInstance().start();
            Stage restored = ArchiveImportPage.restore(Stage.class, saved, new StateParams());

            assertEquals(stage, restored);
            assertTrue(restored.isSpecificationTemplate());
            assertFalse(restored.isEnabled());
        } finally {
            StateManager.initializeAt(null);
        }
    }

    @Test
    void equalStagesInTwoEditorsAreEachSavedAndRestored(@TempDir Path dir) {
        Path file = dir.resolve("session.xml");
        StateManager.initializeAt(file);
        try {
            // Two stages equal in every field get two state maps; each map must restore to a Stage
            // equal to its own original.
            Stage first = Stage.create(1, "$match", "{ status: \"A\" }", false, true, false);
            Stage second = Stage.create(1, "$match", "{ status: \"A\" }", false, true, false);
            Map<String, Object> savedFirst = first.toStateMap(new CompositeAggregationFactory());
            Map<String, Object> savedSecond = second.toStateMap(new CompositeAggregationFactory());
            StateManager.getInstance().capture();
            StateManager.getInstance().write();

            StateManager.initializeAt(file);
            StateManager.getInstance().start();

            assertEquals(first, ArchiveImportPage.restore(Stage.class, savedFirst, new StateParams()));
            assertEquals(second, ArchiveImportPage.restore(Stage.class, savedSecond, new StateParams()));
        } finally {
            StateManager.initializeAt(null);
        }
    }

    @Test
    void olderSavedStagesWithoutTheTemplateFlagStillRestore() {
        // StageRecord's map supplies the keys and the listed fields are filled, but no template
        // flag is put; the restored stage must still load and read as not holding its template.
        Map<String, Object> old = new StageRecord().toMap();
        old.putAll(Map.of("stageNum", 1, "operator", "$limit", "specification", "5", "enabled", true, "failedRestore", false));

        Stage restored = ArchiveImportPage.restore(Stage.class, old, new StateParams());

        assertEquals("$limit", restored.getOperator());
        assertFalse(restored.isSpecificationTemplate());
    }
}
