package ble.bp;

/**
 * Reads this package's frames (2-byte seq) with the protocol's parser, ble.crc.MessageFactory: one
 * byte per init call, a MessageBean once a whole frame with a matching CRC is in, else null.
 */
public class MessageFactory {
    final ble.crc.MessageFactory parser = ble.crc.MessageFactory.getInstance();

    public static MessageFactory create() {
        return new MessageFactory();
    }

    public MessageBean init(byte d) {
        ble.crc.MessageBean m = parser.init(d);
        if (m == null) {
            return null;
        }
        MessageBean b = new MessageBean(m.cmd, (short) m.seq, m.param, m.state);
        b.checksum = m.checksum;
        return b;
    }
}
