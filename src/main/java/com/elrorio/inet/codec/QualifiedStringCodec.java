/*
 * Reads and writes a QualifiedStringMessage as one string encoded by StringFormat with this
 * class's charset field.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.remote.protocol.message.Message;
import com.elrorio.inet.remote.protocol.message.QualifiedStringMessage;
import com.elrorio.util.io.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QualifiedStringCodec extends BaseCodec
{

    public Message readFrom(InputStream inputStream)
        throws IOException
    {
        // Reading and writing both use the same static charset field, so the text decodes with the
        // encoding it was written in.
        String text = StringFormat.read(QualifiedStringCodec.charset, inputStream);
        return new QualifiedStringMessage(text);
    }

    public void writeTo(Message message2, OutputStream outputStream)
        throws IOException
    {
        // A Message of any other class makes this cast throw ClassCastException before anything is
        // written.
        QualifiedStringMessage qualifiedstringmessage = (QualifiedStringMessage)message2;
        StringFormat.write(qualifiedstringmessage.text, charset, outputStream);
    }

    private static final String charset = "".intern();

}
