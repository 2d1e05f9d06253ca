/**
 * Groups four Puzzle slots with a pack number and position, copying the first four array entries.
 */
public final class SlotGroup {

	public Puzzle[] slots;

	public int position, packNumber;
	
	// Constructors

    public SlotGroup(int packNumber, int position, Puzzle[] slots) {
		this.slots = new Puzzle[4];
		this.packNumber = packNumber;
		this.position = position;
		for (int i = 0; i < 4; i++) {
			this.slots[i] = slots[i];
		}
	}
}
