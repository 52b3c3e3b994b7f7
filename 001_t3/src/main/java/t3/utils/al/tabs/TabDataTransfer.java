/*
 * Carries a TabPosition through SWT drag and drop as Java-serialized bytes, under a native type
 * named from a fixed prefix plus the id given at construction. javaToNative serializes the
 * position and hands the bytes to ByteArrayTransfer. nativeToJava reads them back through an input
 * filter that admits only TabPosition, and returns null on any read failure.
 */
package t3.utils.al.tabs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

class TabDataTransfer extends ByteArrayTransfer {
    private final static String TYPE_PREFIX = "text/MC_tab_data/";
    private final String typeName;
    private final int typeId;
    
    public TabDataTransfer(String id) {
        typeName = TYPE_PREFIX + id;
        // registerType maps the name to a platform type id; getTypeNames and getTypeIds report
        // this single pair.
        typeId = registerType(typeName);
    }

    @Override
    public void javaToNative(Object object, TransferData transferData) {
        Logger.debug("javaToNative: " + object);
        // Anything other than a TabPosition writes nothing, leaving the transfer data unset.
        if (object == null || !(object instanceof TabPosition)) {
            return;
        }
        if (isSupportedType(transferData)) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ObjectOutputStream writeOut = new ObjectOutputStream(out);
                writeOut.writeObject(object);
                byte[] buffer = out.toByteArray();
                writeOut.close();
                super.javaToNative(buffer, transferData);
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }

    @Override
    public Object nativeToJava(TransferData transferData) {
        if (!isSupportedType(transferData)) {
            return null;
        }
        byte[] buffer = (byte[]) super.nativeToJava(transferData);
        if (buffer == null) {
            return null;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            ObjectInputStream readIn = new ObjectInputStream(in);
            // The filter is set before readObject, so each class in the stream is checked before
            // it is read.
            readIn.setObjectInputFilter(TabDataTransfer::checkClass);
            TabPosition object = (TabPosition) readIn.readObject();
            readIn.close();
            return object;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        } 
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } 
        catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Filter calls that carry no class, such as depth or reference checks, stay undecided. Any
     * class other than TabPosition is rejected, which makes readObject throw
     * InvalidClassException, an IOException caught in nativeToJava.
     */
    private static ObjectInputFilter.Status checkClass(ObjectInputFilter.FilterInfo info) {
        Class<?> serialClass = info.serialClass();
        if (serialClass == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        return serialClass == TabPosition.class
                ? ObjectInputFilter.Status.ALLOWED
                : ObjectInputFilter.Status.REJECTED;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] {typeName};
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] {typeId};
    }
}
