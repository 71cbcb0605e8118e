/*
 * Encodes a ListMessage as an IntFormat element count followed by each Bundle through a
 * RecordCodec. Each read or write takes one snapshot of BaseCodec.guardCounter at its start. When
 * that snapshot is non-zero, reading returns after the first record is read, without adding it.
 * Writing stops after the first record is written.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.Bundle;
import com.elrorio.inet.remote.protocol.message.ListMessage;
import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.io.format.IntFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ListCodec extends BaseCodec {

    /**
     * RecordCodec has no instance fields, so reusing one instance across calls carries no state
     * between lists.
     */
    private final RecordCodec elementCodec = new RecordCodec();

    public Message readFrom(InputStream inputStream) throws IOException {
        // The count comes first so readElements knows how many records follow.
        int i = IntFormat.read(inputStream);
        List list = readElements(inputStream, i);
        return new ListMessage(list);
    }

    public void writeTo(Message message2, OutputStream outputStream) throws IOException {
        ListMessage listmessage = (ListMessage)message2;
        IntFormat.write(listmessage.bundles.size(), outputStream);
        writeElements(listmessage.bundles, outputStream);
    }

    private List<Bundle> readElements(InputStream inputStream, int numElements)
        throws IOException
    {
        int guard = BaseCodec.guardCounter;
        List<Bundle> bundleList = CollectionFactory.newList();
        // Counts down from numElements: 3 runs the body three times, while 0 or any negative count
        // runs it not at all and gives an empty list.
        for (int i = numElements; i-- > 0; ) {
            Bundle bundle = elementCodec.readFrom(inputStream);
            // While the shared counter is set, stops after the first read element
            if (guard != 0) {
                return bundleList;
            }
            bundleList.add(bundle);
        }

        return bundleList;
    }

    private void writeElements(List<Bundle> bundleList, OutputStream outputStream)
        throws IOException
    {
        int guard = BaseCodec.guardCounter;
        // Records are written in list order, which is the order readElements appends them.
        for (Bundle bundle : bundleList) {
            elementCodec.writeTo(bundle, outputStream);
            if (guard != 0) {
                break;
            }
        }

    }
}
