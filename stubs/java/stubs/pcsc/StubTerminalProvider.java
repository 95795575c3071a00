/*
 * Stand-in for the device: a test double that replaces the real PC/SC readers (javax.smartcardio).
 * It offers two readers, one holding the stand-in SAM and one the stand-in DESFire card; the JVM
 * picks it with -Djava.security.properties=stubs/java.security
 * -Djavax.smartcardio.TerminalFactory.DefaultType=StubPcsc.
 */
package stubs.pcsc;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class StubTerminalProvider extends Provider {

    /**
     * The devices live as long as the JVM, so their state survives reconnects.
     */
    public static final StubSam SAM = new StubSam();
    public static final StubDesfireCard CARD = new StubDesfireCard();

    private static final List<CardTerminal> TERMINALS = List.of(
            new Terminal("HID Global OMNIKEY 5422 Smartcard Reader 0", new byte[]{0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01}, SAM::process),
            new Terminal("HID Global OMNIKEY 5422CL Smartcard Reader 0", new byte[]{0x3B, (byte) 0x81, (byte) 0x80, 0x01, (byte) 0x80, (byte) 0x80}, CARD::process));

    public StubTerminalProvider() {
        super("StubPcsc", "1.0", "Stand-in PC/SC readers");
        put("TerminalFactory.StubPcsc", Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi {
        public Factory(Object parameter) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    // Ignores the state filter and returns both readers on every call, unlike
                    // javax.smartcardio, which lists only terminals in the requested state.
                    return TERMINALS;
                }

                @Override
                public boolean waitForChange(long timeout) {
                    // Returns false at once without waiting out the timeout.
                    return false;
                }
            };
        }
    }

    static class Terminal extends CardTerminal {
        private final String name;
        private final Card card;

        Terminal(String name, byte[] atr, UnaryOperator<byte[]> device) {
            this.name = name;
            this.card = new StubCard(new ATR(atr), device);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Card connect(String protocol) {
            // Ignores the protocol argument and hands back the same Card object on each call.
            return card;
        }

        @Override
        public boolean isCardPresent() {
            return true;
        }

        @Override
        public boolean waitForCardPresent(long timeout) {
            return true;
        }

        @Override
        public boolean waitForCardAbsent(long timeout) {
            return false;
        }
    }

    static class StubCard extends Card {
        private final ATR atr;
        private final CardChannel channel;

        StubCard(ATR atr, UnaryOperator<byte[]> device) {
            this.atr = atr;
            this.channel = new Channel(this, device);
        }

        @Override
        public ATR getATR() {
            return atr;
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            return channel;
        }

        @Override
        public CardChannel openLogicalChannel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) {
            throw new UnsupportedOperationException();
        }

        /**
         * Does nothing, so the card stays usable afterwards, unlike javax.smartcardio, where a
         * disconnected card throws IllegalStateException when used again.
         */
        @Override
        public void disconnect(boolean reset) {
        }
    }

    static class Channel extends CardChannel {
        private final Card card;
        private final UnaryOperator<byte[]> device;

        Channel(Card card, UnaryOperator<byte[]> device) {
            this.card = card;
            this.device = device;
        }

        @Override
        public Card getCard() {
            return card;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) {
            return new ResponseAPDU(device.apply(command.getBytes()));
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) {
            byte[] apdu = new byte[command.remaining()];
            command.get(apdu);
            byte[] reply = device.apply(apdu);
            response.put(reply);
            return reply.length;
        }

        /**
         * Closing the basic channel does nothing here, whereas javax.smartcardio throws
         * IllegalStateException.
         */
        @Override
        public void close() {
        }
    }
}
