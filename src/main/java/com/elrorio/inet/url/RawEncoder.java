package com.elrorio.inet.url;

/**
 * The base64 encoder of message contents. Its output has no line breaks:
 * the writer breaks it into lines.
 */
public class RawEncoder extends Base64Encoder {
}
