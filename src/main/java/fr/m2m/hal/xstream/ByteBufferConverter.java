/*
 * Converts a ByteBuffer to and from an XStream node tree, so a buffer round-trips with its cursor
 * state, direct or heap kind, full contents and byte order. Marshal writes the child nodes
 * position, capacity, limit, isDirect, data and order in that sequence, and unmarshal reads them
 * back by position in that same sequence. Both directions keep the buffer's position and limit, so
 * its readable window survives the round trip.
 */
package fr.m2m.hal.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

public class ByteBufferConverter implements Converter {

	@Override
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class clazz) {
        return ByteBuffer.class.isAssignableFrom(clazz);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext mc) {
    	ByteBuffer bb = (ByteBuffer) o;
        writer.startNode("position");
        mc.convertAnother(bb.position());
        writer.endNode();
        writer.startNode("capacity");
        mc.convertAnother(bb.capacity());
        writer.endNode();
        writer.startNode("limit");
        mc.convertAnother(bb.limit());
        writer.endNode();
        writer.startNode("isDirect");
        mc.convertAnother(bb.isDirect());
        writer.endNode();

        // remember the current state so it can be restored after the full dump
        int position = bb.position();
        int limit = bb.limit();

        // Clearing sets position to 0 and limit to capacity, so get copies the whole backing
        // content rather than only the remaining bytes. For example, position 2, limit 5 and
        // capacity 8 still dumps all 8 bytes, as 12 Base64 characters.
        bb.clear();
        writer.startNode("data");
        byte[] data = new byte[bb.capacity()];
        bb.get(data);
        writer.setValue(Base64.getEncoder().encodeToString(data));
        writer.endNode();
        writer.startNode("order");
        writer.setValue(bb.order().toString());
        writer.endNode();
        // Putting the saved limit and position back leaves the caller's buffer as it was before
        // marshalling.
        bb.limit(limit);
        bb.position(position);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader hsr, UnmarshallingContext uc) {
    	// Child names are never checked, so this read order must match the order in which marshal
    	// writes the nodes.
    	hsr.moveDown();
        int position = (Integer) uc.convertAnother(null, int.class);
        hsr.moveUp();
        hsr.moveDown();
        int capacity = (Integer) uc.convertAnother(null, int.class);
        hsr.moveUp();
        hsr.moveDown();
        int limit = (Integer) uc.convertAnother(null, int.class);
        hsr.moveUp();

        hsr.moveDown();
        boolean isDirect = (Boolean) uc.convertAnother(null, boolean.class);
        hsr.moveUp();
        ByteBuffer bb;
        if (isDirect) {
            bb = ByteBuffer.allocateDirect(capacity);
        } else {
            bb = ByteBuffer.allocate(capacity);
        }
        bb.clear();
        hsr.moveDown();
        String stringData = (String) uc.convertAnother(null, String.class);
        byte[] byteData = Base64.getDecoder().decode(stringData);
        // Bytes go in from index 0, and decoded data longer than the capacity throws
        // BufferOverflowException.
        bb.put(byteData);
        bb.limit(limit);
        bb.position(position);

        hsr.moveUp();
        // A file written without the order node keeps the big-endian default
        if (hsr.hasMoreChildren()) {
            hsr.moveDown();
            // Only the exact text LITTLE_ENDIAN switches the order, and any other value leaves the
            // buffer big-endian.
            if (ByteOrder.LITTLE_ENDIAN.toString().equals(hsr.getValue()))
                bb.order(ByteOrder.LITTLE_ENDIAN);
            hsr.moveUp();
        }

        return bb;
    }
}
