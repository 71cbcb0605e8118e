/*
 * Reads and writes a NamedStringMessage as one string encoded by StringFormat with this class's
 * charset field.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.NamedStringMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedStringCodec extends BaseCodec
{

    public Message readFrom(InputStream inputStream)
        throws IOException
    {
        // Reading and writing both use the same static charset field, so the text decodes with the
        // encoding it was written in.
        String text = StringFormat.read(NamedStringCodec.charset, inputStream);
        return new NamedStringMessage(text);
    }

    public void writeTo(Message message2, OutputStream outputStream)
        throws IOException
    {
        // A Message of any other class makes this cast throw ClassCastException before anything is
        // written.
        NamedStringMessage namedstringmessage = (NamedStringMessage)message2;
        StringFormat.write(namedstringmessage.text, charset, outputStream);
    }

    private static final String charset = "".intern();

}
