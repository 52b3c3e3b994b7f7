/*
 * Forms the base for exports that write formatted records to a file-like output. createWriter is
 * final and always pairs the subclass's RecordWriter with an output that the TargetFactory opens
 * for the target's container. Subclasses therefore change only the record format, through
 * createFormatter.
 */
package t3.utils.export.formats;

import t3.utils.jsonio.TargetFactory;

import t3.utils.export.sink.DocumentSink;
import t3.utils.export.sink.FormattedSink;
import t3.utils.export.sink.format.RecordWriter;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;

public abstract class FormattedUnit extends ExportUnit {
    
    public FormattedUnit(ExportType format) {
        super(format);
    }

    public FormattedUnit(ExportSource source, ExportTarget target, ExportType format) {
        super(source, target, format);
    }

    /**
     * The target comes in as an argument rather than from getTarget, and it must be a container
     * target, not a collection.
     */
    public final DocumentSink createWriter(ExportTarget target, TargetFactory connection) {
        return new FormattedSink(
                createFormatter(),
                connection.createTarget(target.getContainer()));
    }
    
    protected abstract RecordWriter createFormatter();
}
