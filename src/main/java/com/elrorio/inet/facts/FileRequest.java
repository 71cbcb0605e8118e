/*
 * A POST request whose body is a multipart form of file parts. The constructor sets the multipart
 * content type. Each addFile builds a part with a form-data disposition and an octet-stream type
 * and hands over the File. The bytes are read only when the request is sent. Header errors are
 * rethrown as HttpException.
 */
package com.elrorio.inet.facts;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;

import java.io.File;
import java.util.Enumeration;

/**
 * A POST request that uploads a file as a part of a multipart form.
 * The file's bytes are streamed when the request is sent.
 *
 * @see ProtocolClient#execute(FileRequest)
 */
public class FileRequest extends HttpRequest {

    public FileRequest(String url) throws HttpException {
        super(url, "POST");
        try {
            // HeaderException is turned into HttpException, keeping its message and cause, so
            // callers handle a single exception type.
            setContentType("multipart/form-data");
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Adds a form part that holds the given file.
     *
     * @param name the name of the form field
     * @param file the file to upload
     */
    public void addFile(String name, File file) throws HttpException {
        try {
            MimeEntity part = new MimeEntity();
            ParameterizedHeader disposition = new ParameterizedHeader("Content-Disposition", "form-data");
            disposition.addParameter("name", name);
            // Only the file's own name is sent, not its directory.
            disposition.addParameter("filename", file.getName());
            part.setHeader(disposition);
            part.setContentType("application/octet-stream");
            // The File is only handed to the part here. Its bytes are read when the request is
            // sent, so the file must still exist then.
            part.setFile(file);
            addPart(part);
        } catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Returns true when the request has parts, so that it is sent as a multipart form.
     */
    public boolean isMultipart() {
        // Before any addFile call this is false, even though the content type already says
        // multipart.
        return !parts.isEmpty();
    }

    /**
     * Returns the parts of the form, as {@link MimeEntity} objects.
     */
    public Enumeration getEntities() {
        return getParts();
    }
}
