public final class SlotGroup {

	public Puzzle[] slots;

	public int row, column;
	
	// Constructors

    public SlotGroup(int column, int row, Puzzle[] slots) {
		// Copies the first four entries, so slots needs at least four.
		this.slots = new Puzzle[4];
		this.column = column;
		this.row = row;
		for (int i = 0; i < 4; i++) {
			this.slots[i] = slots[i];
		}
	}
}
