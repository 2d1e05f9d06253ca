/**
 * One-shot countdown polled by the caller: start arms it with a duration unless already armed,
 * hasElapsed returns true only once after that duration has passed and then disarms, and reset
 * clears both flags.
 */
public final class DelayTimer {

	public long startMillis, durationMillis;

	public boolean idle, armed;

    // Constructors & Destructors
    public DelayTimer() {
		idle = true;
		armed = false;
	}

	// Public Methods

    public final void start(long duration) {
		if (!armed) {
			idle = false;
			armed = true;
			this.durationMillis = duration;
			startMillis = System.currentTimeMillis();
		}
	}

	public final boolean hasElapsed() {
		if (!idle && System.currentTimeMillis() - startMillis >= durationMillis && armed) {
			armed = false;
			return true;
		}
		else {
			return false;
		}
	}

	public final void reset() {
		idle = true;
		armed = false;
	}
}
