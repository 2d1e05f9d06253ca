import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a phone's sound device, not part of the game: a MIDI output that plays nothing.
 * On a machine without a sound card Java has no synthesizer, so MicroEmulator's MIDI player
 * never plays to its end and a game that waits for a sound waits for ever. With
 * -Djavax.sound.midi.Receiver=SilentMidiOut#Silent the sequencer plays into this device in real
 * time instead, and the end of each sound is reported as on a phone. Where a synthesizer exists,
 * Java uses it first.
 */
public final class SilentMidiOut extends MidiDeviceProvider {
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Silent", "Word Wheel",
            "MIDI output that plays nothing", "1") {
    };
    private static final Device DEVICE = new Device();

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[]{INFO};
    }

    public MidiDevice getDevice(MidiDevice.Info info) {
        return DEVICE;
    }

    static final class Device implements MidiDevice, Receiver {
        private boolean open;

        public MidiDevice.Info getDeviceInfo() {
            return INFO;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public long getMicrosecondPosition() {
            return -1;
        }

        public int getMaxReceivers() {
            return -1;
        }

        public int getMaxTransmitters() {
            return 0;
        }

        public Receiver getReceiver() {
            return this;
        }

        public List<Receiver> getReceivers() {
            return Collections.<Receiver>singletonList(this);
        }

        public Transmitter getTransmitter() throws javax.sound.midi.MidiUnavailableException {
            throw new javax.sound.midi.MidiUnavailableException("no input");
        }

        public List<Transmitter> getTransmitters() {
            return Collections.<Transmitter>emptyList();
        }

        public void send(MidiMessage message, long timeStamp) {
        }
    }
}
