/*
 * Plays an easy game against the computers up to the bonus round and checks how that round is set
 * up. It then plays on to the award screen, 30, and checks the score, the ribbon message, the
 * trial count and two stats. Finally it tests a computer's letter choice on a board built by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest {
    @Test
    public void aGameAgainstTheComputersRunsThroughTheBonusRoundToTheAwards() throws Exception {
        Phone.start();
        Phone.newPlayer("BOB");
        Phone.choose("NORMAL GAME");
        Phone.choose("EASY");
        GameScreen game = Phone.game();
        assertEquals(0, game.gameType);
        Phone.playUntil(() -> game.state == 8 && game.finalRound);
        assertEquals("the bonus round is reached", 4, game.roundIndex);
        Puzzle puzzle = game.puzzle.puzzle;
        for (int i = 0; i < 56; i++) {
            // The board is 4 rows of 14, so index i is row i / 14 and column i % 14; every R, S,
            // T, L, N or E cell must already be shown.
            if ("RSTLNE".indexOf(puzzle.letters[i / 14][i % 14]) != -1) {
                assertTrue("RSTLNE are called", puzzle.flagged[i / 14][i % 14]);
            }
        }
        // Time left on the two-minute clock; more than 100 seconds left means the clock started
        // just now.
        long left = game.timerStart + 120000 - System.currentTimeMillis();
        assertTrue("the solve clock runs from 2:00", left > 100000 && left <= 120000);
        Phone.playGame();
        assertEquals(30, Phone.menu().screen);
        assertTrue(game.players[0].score > 0);
        assertTrue(Phone.menu().messageBox.text.indexOf("ribbon") != -1);
        assertEquals("a game counts against the trial", 1, WoFApp.bracket);
        int[] stats = WoFApp.gameCanvas.app.queue.progress.stats;
        assertEquals("no wrong letter: the tier's own bonus tally", 1, stats[13]);
        assertEquals(0, stats[12]);
        // A hard computer's consonant on a board whose row ends in a prefix, IN, with N shown.
        ComputerPlayer computer = game.players[1];
        computer.consonantSkill = 10;
        computer.solveReady = false;
        PuzzleBoard board = game.puzzle;
        board.puzzle = new Puzzle("PHRASE", "%%%%%%%%%%%%%% %%%%COME%ON%IN %%%%%%%%%%%%%% %%%%%%%%%%%%%%".getBytes());
        board.loadPuzzle(-1);
        for (int i = 0; i < 56; i++) {
            // Only the N cells are flagged as shown, since every other cell is set false, and the
            // next line marks N as used.
            board.puzzle.flagged[i / 14][i % 14] = board.puzzle.letters[i / 14][i % 14] == 'N';
        }
        board.usedLetters['N' - 'A'] = true;
        assertTrue(computer.chooseLetter(board, (byte) 2) != 'N');
    }
}
