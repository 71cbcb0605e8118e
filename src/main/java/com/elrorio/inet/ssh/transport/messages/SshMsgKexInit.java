/*
 * Builds and parses the key-exchange offer: a 16-byte cookie, ten name-lists in a fixed order, a
 * boolean and a trailing uint32. A new message gets a random cookie and empty lists, which callers
 * fill through the setters before writeTo. readFrom instead fills every field from the reader in
 * exactly the order writeTo emits them, so the two methods must change together.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT transport message: a random cookie and the name lists
 * of the algorithms a side supports, preferred first.
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    /**
     * Shared default for every list; SshNameList clones its array on the way in and out, so one
     * instance can back all fields without any field changing another.
     */
    private static final SshNameList EMPTY = new SshNameList(new String[0]);

    /**
     * Filled with SecureRandom bytes by the constructor; readFrom overwrites all 16 of them with
     * the received bytes.
     */
    private final byte[] cookie = new byte[16];
    /**
     * A list that is never set is written with zero names, as a uint32 length of 0.
     */
    private SshNameList kexAlgorithms = EMPTY;
    private SshNameList serverHostKeyAlgorithms = EMPTY;
    private SshNameList clientServerEncryptionAlgorithms = EMPTY;
    private SshNameList serverClientEncryptionAlgorithms = EMPTY;
    private SshNameList clientServerMacAlgorithms = EMPTY;
    private SshNameList serverClientMacAlgorithms = EMPTY;
    private SshNameList clientServerCompressionAlgorithms = EMPTY;
    private SshNameList serverClientCompressionAlgorithms = EMPTY;
    private SshNameList clientServerLanguages = EMPTY;
    private SshNameList serverClientLanguages = EMPTY;
    /**
     * No setter exists for this flag, so it is false unless readFrom set it from received data.
     */
    private boolean firstKexPacketFollows;

    /**
     * readFrom goes through the constructor, so a random cookie is generated first and then
     * replaced; the (byte) cast keeps the low 8 bits of each value read.
     */
    public static Message readFrom(SshReader reader) throws IOException {
        SshMsgKexInit message = new SshMsgKexInit();
        for (int i = 0; i < message.cookie.length; i++) message.cookie[i] = (byte) reader.readByte();
        message.kexAlgorithms = reader.readNameList();
        message.serverHostKeyAlgorithms = reader.readNameList();
        message.clientServerEncryptionAlgorithms = reader.readNameList();
        message.serverClientEncryptionAlgorithms = reader.readNameList();
        message.clientServerMacAlgorithms = reader.readNameList();
        message.serverClientMacAlgorithms = reader.readNameList();
        message.clientServerCompressionAlgorithms = reader.readNameList();
        message.serverClientCompressionAlgorithms = reader.readNameList();
        message.clientServerLanguages = reader.readNameList();
        message.serverClientLanguages = reader.readNameList();
        message.firstKexPacketFollows = reader.readBoolean();
        // The trailing uint32 is read only to move past it and is not kept; writeTo always sends 0
        // in its place.
        reader.readUint32();
        return message;
    }

    /**
     * Every instance, including those built by readFrom, draws bytes from a new SecureRandom for
     * its cookie.
     */
    public SshMsgKexInit() {
        super(TYPE);
        new SecureRandom().nextBytes(cookie);
    }

    public SshNameList getKexAlgorithms() {
        return kexAlgorithms;
    }

    /**
     * Setters store the given reference; because SshNameList cannot be changed after construction,
     * the caller cannot alter the list afterwards.
     */
    public void setKexAlgorithms(SshNameList kexAlgorithms) {
        this.kexAlgorithms = kexAlgorithms;
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(SshNameList serverHostKeyAlgorithms) {
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(SshNameList algorithms) {
        this.clientServerEncryptionAlgorithms = algorithms;
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(SshNameList algorithms) {
        this.serverClientEncryptionAlgorithms = algorithms;
    }

    public SshNameList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(SshNameList algorithms) {
        this.clientServerMacAlgorithms = algorithms;
    }

    public SshNameList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(SshNameList algorithms) {
        this.serverClientMacAlgorithms = algorithms;
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(SshNameList algorithms) {
        this.clientServerCompressionAlgorithms = algorithms;
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(SshNameList algorithms) {
        this.serverClientCompressionAlgorithms = algorithms;
    }

    public void setClientServerLnguages(SshNameList languages) {
        this.clientServerLanguages = languages;
    }

    public void setServerClientLanguages(SshNameList languages) {
        this.serverClientLanguages = languages;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeTo(new SshWriter(out));
    }

    /**
     * After the base header, with every list empty, this writes 16 cookie bytes, 10 × 4 length
     * bytes, 1 boolean byte and 4 zero bytes, 61 bytes in all.
     */
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(cookie);
        writer.writeNameList(kexAlgorithms);
        writer.writeNameList(serverHostKeyAlgorithms);
        writer.writeNameList(clientServerEncryptionAlgorithms);
        writer.writeNameList(serverClientEncryptionAlgorithms);
        writer.writeNameList(clientServerMacAlgorithms);
        writer.writeNameList(serverClientMacAlgorithms);
        writer.writeNameList(clientServerCompressionAlgorithms);
        writer.writeNameList(serverClientCompressionAlgorithms);
        writer.writeNameList(clientServerLanguages);
        writer.writeNameList(serverClientLanguages);
        writer.writeBoolean(firstKexPacketFollows);
        writer.writeUint32(0);
    }

    /**
     * Shows the kex, host key and client-to-server cipher, MAC and compression lists; the
     * server-to-client lists and the languages are not included.
     */
    public String toString() {
        return "SSH_MSG_KEXINIT " + kexAlgorithms + " " + serverHostKeyAlgorithms + " "
            + clientServerEncryptionAlgorithms + " " + clientServerMacAlgorithms + " "
            + clientServerCompressionAlgorithms;
    }
}
