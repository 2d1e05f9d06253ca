/*
 * Runs one game session as a state machine held in the byte field state. setState runs each
 * state's entry actions, handleKey moves between states on key codes, and paint both draws the
 * screen and advances timed states once per frame. Ten DelayTimer fields carry the delayed moves;
 * paint polls them through updateTimers, checkNameSaved and checkMysteryChoice, which call
 * nextTurn or setState with nextState or a fixed state. startGame or loadSavedGame must build the
 * wheel, power meter, letter board, message panel and status bar before any state is set, since
 * the entry code uses them. Computer turns go through the same states: ComputerPlayer calls make
 * the choices and paint carries them out after short time checks, while handleKey ignores most
 * keys when turnIndex is not 0.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
  public WoFApp app;
  /**
   * Integer division truncates, so a first text height of 20 gives 80 / 5 = 16, and 21 also gives
   * 84 / 5 = 16; drawChoices moves each drawn item down by this amount.
   */
  public static final byte spacing = (byte)(TextRenderer.iglTextHeights[0] * 4 / 5); //line spacing of the choice list
  /**
   * gameType picks the mode: setGameType marks 3, 5, 6 and 7 as solo, 4 is the road trip and 8 is
   * name entry. state changes only through setState. nextState is where nextStateTimer, nextTurn
   * and the end of the board sweep go next. pendingState keeps the wedge outcome state, 19 to 24,
   * which onLetterPicked applies after the letter is revealed.
   */
  public byte gameType, state, nextState, pendingState;
  /**
   * One less than spacing, so 15 for a spacing of 16; the status bar is placed at 320 - barHeight.
   */
  public static final int barHeight = spacing - 1;
  /**
   * Ten road trips of five stops each, filled by loadLevelList. WoFApp.tripIndex selects the trip
   * and (levelNumber - 1) / 2 selects the stop.
   */
  public static final String[][] levelNames = new String[10][5];
  /**
   * For each trip and stop, an x and y offset on the road trip image. paint adds them to the
   * image's top-left corner to place the progress marks and the path lines. loadLevelList fills it
   * together with levelNames.
   */
  public static final int[][][] stopPositions = new int[10][5][2];
  /**
   * Nine frames of the bonus-round sweep. Each row holds four x, y points in a 176 by 208 space.
   * paint scales x by 240 / 176 and y by 320 / 208 and fills the quad as triangles (0, 1, 2) and
   * (0, 2, 3). Example: the first point, 124, 148, lands at 169, 227.
   */
  public static final int[][] bonusSweep = new int[][] { {124, 148, 124, 183, 129, 183, 129, 148}, {107, 140, 113, 174, 120, 174, 114, 140}, {88, 134, 103, 167, 111, 163, 96, 131}, {70, 129, 92, 159, 100, 153, 78, 122}, {54, 125, 82, 149, 90, 141, 62, 116}, {39, 120, 72, 140, 79, 128, 45, 109}, {25, 117, 61, 129, 66, 114, 28, 103}, {11, 115, 50, 117, 51, 101, 12, 97}, {6, 114, 38, 114, 38, 98, 6, 98}};
  /**
   * Same layout as bonusSweep, used for the board sweep of state 18; its length sets how many
   * frames that sweep runs.
   */
  public static final int[][] boardSweep = new int[][] { {7, 92, 7, 112, 48, 125, 48, 105}, {12, 85, 12, 110, 55, 140, 55, 115}, {21, 77, 21, 106, 59, 156, 59, 126}, {34, 71, 34, 104, 58, 169, 58, 136}, {50, 66, 51, 104, 54, 169, 58, 136}, {48, 148, 48, 191, 70, 106, 70, 63}, {37, 150, 37, 191, 93, 101, 93, 60}, {27, 144, 27, 191, 115, 115, 115, 68}, {19, 132, 19, 191, 136, 141, 136, 82}, {16, 121, 16, 188, 148, 161, 148, 94}, {9, 109, 9, 185, 167, 185, 167, 109}};
  /**
   * Frame index into bonusSweep or boardSweep. setState sets it to zero on entering 17 or 18, and
   * updateTimers steps it.
   */
  public int triangleStep = 0;
  /**
   * Passed to every Wheel created here; the constructor sets it to 302.
   */
  public static int wheelSeed;
  /**
   * Road trip levels where the player finished strictly ahead of both opponents. It is reported
   * and reset to 0 when the tenth level of the trip ends.
   */
  public byte levelsWon = 0;
  /**
   * letterMode is set to 1 after buying a vowel and to 2 after a spin and for the bonus picks;
   * state 8 passes 0 to the letter board directly. choiceMin and choiceMax bound selectedItem in
   * state 2, whose items are 0 spin, 1 solve and 2 vowel. guessCount indexes guessLetters.
   */
  public byte letterMode, guessCount, bonusChoice, consonantCount, vowelCount, choiceMin, choiceMax,
    pendingAction, chosenLetter, selectedItem = 0;
  public byte roundIndex = 1, turnIndex = 0, levelNumber = 1; //roundIndex is the current round: 1 -> 4 (where 4 is the bonus round). turnIndex is the player who is taking the current round: 0 -> 2. levelNumber is the current level of the road trip: 1 -> 10
  /**
   * The four bonus-round picks, three letters then a vowel. paint draws them after the fixed
   * RSTLNE; they stay zero bytes until picked.
   */
  public byte[] guessLetters = new byte[4];
  /**
   * endingTurn makes state 7 end the round without a win; it is set when a solo player runs out of
   * turns or a bonus solve times out. finalRound marks round 4. freeSpinPrompted, solvePrompted
   * and bonusOffered tell state 11 which yes/no question is on screen. displayReady is set when
   * the status line clears, which lets a computer in state 6 go on.
   */
  public boolean endingTurn, noVowelsShown, noConsonantsShown, finalRound, freeSpinPrompted, solvePrompted,
    bonusOffered, timerExpired, gameOver, soloMode, displayReady, bonusMissed, startRequested;
  /**
   * jackpot starts at 5000 in each new game and is paid when a pending jackpot is claimed.
   * matchCount is the count from the last revealLetter and sets the mystery offer to matchCount *
   * 1000. targetScore is the goal compared in game type 6.
   */
  public int jackpot, hitCount, missCount, matchCount, targetScore = 0;
  /**
   * pressStart is the time base for a computer's paced moves: each step fires once nowMillis -
   * pressStart passes 100 or 250 ms. timerStart marks the start of a solve attempt.
   */
  public long timerStart, nowMillis, pressStart;
  public Image bottomImage, roadtripImage, progressImage, boardImage;
  public PuzzleBoard puzzle;
  public Wheel wheel;
  public Slider powerMeter;
  public LetterBoard letterSelector;
  public MessagePanel messageBox;
  public StatusBar timer;
  /**
   * Index 0 is the person at the keys, made in the constructor. Indexes 1 and 2 are the computer
   * opponents, rebuilt by pickOpponents for each new game or from the save by loadSavedGame.
   * turnIndex indexes this array.
   */
  public ComputerPlayer[] players = new ComputerPlayer[3];
  /**
   * Shown below the board during computer turns. showStatus sets it and paint clears it once
   * statusTimer runs out.
   */
  public String statusText = "";
  /**
   * updateTimers advances it every 50 ms in states 2, 6, 8 and 13, and it is passed to the text
   * renderer to animate the highlighted choice.
   */
  public int blinkFrame = 0;
  /**
   * Horizontal offset of the sliding wheel: -160 is out of view and 0 is in place. At 8 pixels per
   * 50 ms tick, a full slide takes 20 ticks, about one second.
   */
  public int slideOffset = 0;

  public DelayTimer nextTurnTimer; //advances to the next turn after a wrong guess
  public DelayTimer statusTimer; //clears the status text after 2 seconds
  public DelayTimer mysteryTimer; //resolves the computer's mystery wedge choice
  public DelayTimer nextStateTimer; //moves on to nextState after a short delay
  public DelayTimer panelTimer; //idle repaint of the board panels
  public DelayTimer frameTimer; //blink and triangle sweep animation
  public DelayTimer nameSavedTimer; //shown after a correct name entry
  public DelayTimer nameRejectedTimer; //shown after a wrong name entry
  public DelayTimer delayTimer; //wedge message display time
  public DelayTimer wheelTimer; //wheel slide animation

  /**
   * clearTop and clearBottom ask the next redraw to clear only the band above y = 116 or only the
   * area below it. panelTickDone is false while a panelTimer tick waits to be painted.
   * solvedDuringOffer records that the board was completed while the mystery offer was still open.
   */
  public boolean
    clearBottom = false, clearTop = false, needsRedraw = true, panelTickDone = true,
    solvedDuringOffer = false;
  /**
   * In test mode, a digit key in state 3 stores its value, 0 to 9, here and sets digitEntry, so
   * state 4 spins with it in place of the power meter reading.
   */
  public int pendingDigit = 0;
  public boolean digitEntry = false;
  /**
   * State 4 sets it back to 19 at each spin, so a forced outcome lasts one spin only; keys 1 to 6
   * during the spin change it before state 5 reads it.
   */
  public int forcedState = 19; //forced spin result in test mode

  /**
   * Builds the ten timers, the images, the puzzle board, the road trip tables and players[0]. The
   * wheel, power meter, letter board, message panel and status bar come later, from startGame or
   * loadSavedGame. setState uses them, so one of those two must run first.
   */
  public GameScreen(WoFApp app, int screenWidth, int screenHeight)
  {
    this.app = app;
    wheelSeed = 302;
    statusTimer = new DelayTimer();
    mysteryTimer = new DelayTimer();
    nextStateTimer = new DelayTimer();
    wheelTimer = new DelayTimer();
    frameTimer = new DelayTimer();
    nameSavedTimer = new DelayTimer();
    nameRejectedTimer = new DelayTimer();
    panelTimer = new DelayTimer();
    delayTimer = new DelayTimer();
    nextTurnTimer = new DelayTimer();
    loadImages();
    loadLevelList(); //load road trip names and map coordinates
    // Only the local player exists at this point. startGame's pickOpponents reads this player's
    // avatar, so it must exist before any game starts.
    players[0] = new ComputerPlayer();
  }

  /**
   * All three images load inside one try, so if one fails the ones after it stay null and the
   * error is dropped. The puzzle board is created only when missing, so calling this again keeps
   * the current board.
   */
  public final void loadImages()
  {
    try
    {
      bottomImage = Image.createImage("/bottom.png");
      boardImage = Image.createImage("/t2.png");
      progressImage = Image.createImage("/inprogress.png"); //progress indicator
    }
    catch (Exception e)
    {
    }

    if (puzzle == null)
    {
      puzzle = new PuzzleBoard(app);
    }
  }

  /**
   * Creates the wheel only once, for a 240 by 320 screen, and keeps it across calls.
   */
  public final void createWheel()
  {
    if (wheel == null)
    {
      wheel = new Wheel(240, 320, wheelSeed);
    }
  }

  /**
   * Needs a wheel, so createWheel or a game start must come first.
   */
  public final void loadWheelImage()
  {
    wheel.loadPointerImage();
  }

  /**
   * Starts a new game
   */
  public final void startGame()
  {
    // New opponents replace players[1] and players[2] before anything below reads them.
    pickOpponents();

    // Only the player at turnIndex gets five turns here; beginRound resets players[0] to five for
    // rounds 1 to 3.
    if (soloMode)
    {
      players[turnIndex].turnsLeft = 5;
    }
    guessLetters = new byte[4]; //clear guess letters if they had been set

    if (puzzle == null)
    {
      puzzle = new PuzzleBoard(app);
    }
    if (wheel == null)
    {
      wheel = new Wheel(240, 320, wheelSeed);
    }
    if (powerMeter == null)
    {
      powerMeter = new Slider(240, 320);
    }
    if (letterSelector == null)
    {
      letterSelector = new LetterBoard(this);
    }

    // These parts are built on first use and then kept between games, so their state carries over
    // unless this method or beginRound resets it.
    if (players[0] == null)
    {
      players[0] = new ComputerPlayer();
    }
    players[0].avatar.resetRenderer();

    if (gameType == 4)
    {
      int turns = players[1] != null ? players[1].turns : 0;
      players[1].turns = turns;
      turns = players[2] != null ? players[2].turns : 0;
      players[2].turns = turns;
    }

    if (messageBox == null)
    {
      messageBox = new MessagePanel(WoFApp.gameCanvas, 0);
    }

    if (timer == null)
    {
      timer = new StatusBar(320 - barHeight, this);
    }

    // Name entry reuses the puzzle board. Row 2, columns 3 to 10, are marked found so they take
    // letters, and checkNameSaved reads back the same eight cells. The current name is typed in
    // first.
    if (gameType == 8)
    { //small name entry board
      puzzle = new PuzzleBoard(app);
      puzzle.puzzle = new Puzzle(Localizer.strings[0], "%%%%%%%%%%%%%% %%%%%%%%%%%%%% %%%ZZZZZZZZ%%% %%%%%%%%%%%%%%".getBytes());
      boolean[] found = puzzle.puzzle.found[2];
      found[10] = found[9] = found[8] = found[7] = found[6] = found[5] = found[4] = found[3] = true;
      setState((byte)8);
      for (int i = 0; i < players[0].playerName.length(); i++)
      {
        guessLetter((byte)players[0].playerName.charAt(i));
      }
      return;
    }

    // Values for a fresh game: round 1, player 0 to move and the jackpot back at 5000. Mystery
    // prize, free spin and score are cleared only for players[0], because pickOpponents has just
    // made the opponents as new objects.
    roundIndex = 1;
    turnIndex = 0;
    players[0].hasMysteryPrize = false;
    players[0].hasFreeSpin = false;
    players[0].score = 0;
    missCount = 0;
    hitCount = 0;
    jackpot = 5000;
    solvePrompted = false;
    timerExpired = false;

    // Both special wedges go back on the wheel before resetValues, because either may have been
    // removed during the last game.
    wheel.freeSpinOnWheel = true;
    wheel.mysteryOnWheel = true;
    wheel.resetValues();

    puzzle.loadNextPuzzle();

    //skip the road trip map for other game types
    if (gameType != 4)
    {
      beginRound();
      return;
    }
    // Road trip games load the first round's puzzle and show the map in state 15; a confirm key
    // there calls beginRound.
    puzzle.loadPuzzle(roundIndex);
    setState((byte)15);
  }

  /**
   * Restores a game stored by the queue. The order matters: the parts are built first, then
   * players and game fields are copied from p, the wheel is rebuilt for the saved round, and the
   * puzzle is set before its cells are filled. setState comes last because its entry code reads
   * all of these.
   */
  public final void loadSavedGame(GameSave p, boolean playOnce)
  {
    guessLetters = new byte[4]; //clear guess letters if they had been set

    if (puzzle == null)
    {
      puzzle = new PuzzleBoard(app);
    }
    if (wheel == null)
    {
      wheel = new Wheel(240, 320, wheelSeed);
    }
    if (powerMeter == null)
    {
      powerMeter = new Slider(240, 320);
    }
    if (letterSelector == null)
    {
      letterSelector = new LetterBoard(this);
    }

    if (players[0] == null)
    {
      players[0] = new ComputerPlayer();
    }
    players[0].avatar.resetRenderer();

    // The opponents are rebuilt with gameType as it stands, before the save's own gameType is
    // copied below.
    players[1] = new ComputerPlayer(gameType, p.player1Hair, p.player1Skin, p.player1Clothes, 1);
    players[2] = new ComputerPlayer(gameType, p.player2Hair, p.player2Skin, p.player2Clothes, 2);

    for (int i = 0; i < 3; i++)
    {
      players[i].score = p.playerCash[i];
      players[i].money = p.playerRoundScore[i];
      players[i].turns = p.playerTurnScore[i];
      players[i].turnsLeft = p.playerTurnsLeft[i];
      players[i].vowelSkill = p.playerVowelSkill[i];
      players[i].spinSkill = p.playerSpinSkill[i];
      players[i].consonantSkill = p.playerConsonantSkill[i];
      players[i].wordSkill = p.playerWordSkill[i];
      players[i].vowelSkill = p.playerVowelSkill[i];
      players[i].hasJackpot = p.playerHasJackpot[i];
      players[i].hasFreeSpin = p.playerFreeTurn[i];
      players[i].playerName = p.playerNames[i];
    }

    for (int i = 0; i < 26; i++)
    {
      puzzle.usedLetters[i] = p.letterUsed[i];
    }
    soloMode = p.soloMode;
    gameType = p.gameType;
    roundIndex = p.roundIndex;
    turnIndex = p.turnIndex;
    levelNumber = p.levelNumber;
    finalRound = p.finalRound;
    jackpot = p.prizePot;
    noVowelsShown = p.noVowelsShown;
    noConsonantsShown = p.noConsonantsShown;
    app.phase = p.phaseIndex;
    targetScore = p.targetScore;
    levelsWon = p.levelsWon;

    if (messageBox == null)
    {
      messageBox = new MessagePanel(WoFApp.gameCanvas, 0);
    }

    if (timer == null)
    {
      timer = new StatusBar(320 - barHeight, this);
    }

    wheel.freeSpinOnWheel = p.freeSpinOnWheel;
    wheel.mysteryOnWheel = p.mysteryOnWheel;
    wheel.resetValues();
    // Same order as the entry code of state 0: resetValues first, then the wedge values for the
    // round.
    wheel.applyStage(roundIndex);

    // Round 4 is the bonus round, so a saved round above 3 always plays as the final round.
    if (roundIndex > 3)
    {
      finalRound = true;
    }

    guessCount = 0;
    messageBox.layout();

    if (playOnce)
    {
      // playOnce passes -1 for both values instead of the saved puzzleIndex and puzzleVariant,
      // which takes the pack from the play-once store.
      puzzle.setPuzzle(-1, -1, roundIndex);
    }
    else
    {
      puzzle.setPuzzle(p.puzzleIndex, p.puzzleVariant, roundIndex);
    }

    // Four rows of 14 cells. found and flagged come from the save; in the final round the typed
    // guesses are zeroed, so the solve starts empty.
    for (int i = 0; i < 4; i++)
    {
      for (int j = 0; j < 14; j++)
      {
        puzzle.puzzle.found[i][j] = p.foundCells[i][j];
        puzzle.puzzle.flagged[i][j] = p.flaggedCells[i][j];
        if (finalRound)
        {
          puzzle.guesses[i][j] = 0;
        }
      }
    }

    // Entering the saved state runs its entry code again. If that state is 0, sending the confirm
    // key skips the round intro and moves on to state 1, unless gameOver is set or an armed timer
    // blocks keys.
    setState(p.state);
    if (state == 0)
    {
      handleKey(-5); //finish a new round first
    }
  }

  /**
   * Sets up a round. It picks who starts, loads the round's puzzle, zeroes round money and sets
   * the intro messages. It then goes to state 0, or to state 10 when a road trip's bonus round is
   * lost.
   */
  public final void beginRound()
  {
    // Outside solo play the starting player rotates with the round: round 1 gives (1 - 1) % 3 = 0,
    // round 2 gives 1, round 3 gives 2, and round 4 wraps to 0.
    if (!soloMode)
    {
      turnIndex = (byte)((roundIndex - 1) % 3);
    }

    puzzle.loadPuzzle(roundIndex);
    messageBox.layout();
    gameOver = false;
    endingTurn = false;

    // money is the round's winnings and score is the game total, so only money is cleared here.
    for (int i = 0; i < 3; i++)
    {
      if (players[i] != null)
      {
        players[i].money = 0;
      }
    }

    if (roundIndex < 4)
    {
      // In solo play, turnsLeft counts down once per lost turn; when it reaches 0 outside the final
      // round, the round ends.
      players[0].turnsLeft = 5; //reset turns left for next round
      noConsonantsShown = false;
      noVowelsShown = false;
      finalRound = false;

      messageBox.setCaption(Localizer.strings[1] + describeRound(roundIndex));
      messageBox.setText(Localizer.strings[2] + puzzle.puzzle.title + Localizer.strings[3]);
      selectedItem = 0;
    }
    else
    {
      // Only the local player plays round 4. Solo play needs a positive score; otherwise the score
      // must be strictly above both opponents, and a tie with either one takes the losing branch.
      finalRound = true;
      players[0].hasFreeSpin = false;
      if ((soloMode && players[0].score > 0)
          || (!soloMode && (players[0].score > players[1].score) && (players[0].score > players[2].score)))
      {
        turnIndex = 0;
        guessCount = 0;
        messageBox.setCaption(Localizer.strings[4]);
        messageBox.setText(Localizer.strings[5]);
      }
      else
      { //you lose
        messageBox.setCaption(Localizer.strings[6]);
        // A lost bonus round in a road trip goes straight to state 10 with bonusMissed set, so the
        // next confirm moves on to the next level instead of the next round.
        if (gameType == 4)
        { //on to the next puzzle
          bonusMissed = true;
          messageBox.setText(Localizer.strings[8]);
          setState((byte)10);
          return;
        }
        messageBox.setText(Localizer.strings[7]);
        // With gameOver set, the next key press in state 0 ends the game through state 16.
        gameOver = true;
      }
    }
    setState((byte)0);
  }

  /**
   * Modes 3, 5, 6 and 7 are played alone; every other mode has two computer opponents.
   */
  public final void setGameType(byte newGameMode)
  {
    switch (newGameMode)
    {
      case 3:
      case 5:
      case 6:
      case 7:
        soloMode = true;
        break;
      default:
        soloMode = false;
        break;
    }
    gameType = newGameMode;
  }

  /**
   * Runs a state's entry actions. Several cases call setState again, so one call can pass through
   * a few states; state 5, for example, resolves at once into 17 or one of 19 to 24. Each call
   * sets needsRedraw, so paint redraws the whole screen.
   */
  private void setState(byte newState)
  {
    state = newState;
    needsRedraw = true;

    switch (state)
    {
      case 0: //round intro
        // Clears all 26 used letters for the new round, then saves both the game and the settings.
        wheel.resetValues();
        wheel.applyStage(roundIndex);
        for (int i = 0; i < 26; i++)
        {
          puzzle.usedLetters[i] = false;
        }
        app.queue.saveGame(gameType);
        app.queue.saveSettings();
        return;
      case 1: //letters animating in
        // advanceReveal in paint times the letter animation from lastTick.
        puzzle.lastTick = System.currentTimeMillis();
        app.audio.play((byte)1);
        freeSpinPrompted = false;
        solvePrompted = false;
        bonusOffered = false;
        return;
      case 2: //choosing to spin, solve or buy a vowel
        // The blink restarts and both stores are saved at the start of every choice.
        blinkFrame = 0;
        frameTimer.start(50L);
        bonusChoice = 0;
        timerExpired = false;
        app.queue.saveGame(gameType);
        app.queue.saveSettings();
        // A pending hasJackpot, set by the state 24 wedge, shows the solve prompt before any
        // choice.
        if (players[0].hasJackpot)
        {
          solvePrompted = true;
          messageBox.setCaption(Localizer.strings[11]);
          messageBox.setText(Localizer.strings[12]);
          nextState = 2;
          setState((byte)11);
          return;
        }
        // After the mystery wedge the player sees the offer in state 11. A computer picks at
        // random, and mysteryTimer resolves it 2 seconds later.
        if (bonusOffered)
        {
          messageBox.setCaption(Localizer.strings[68]);
          if (turnIndex == 0)
          {
            messageBox.setText(Localizer.strings[61] + (matchCount * 1000) + Localizer.strings[62]);
          }
          else
          {
            if (FixedMath.randomIndex(2) == 1)
            {
              messageBox.setText(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[125] + (matchCount * 1000) + Localizer.strings[32]);
              bonusChoice = 0;
            }
            else
            {
              messageBox.setText(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[126]);
              bonusChoice = 1;
            }
            mysteryTimer.start(2000L);
          }
          nextState = 2;
          setState((byte)11);
          return;
        }

        // Example: money of 240 gives choiceMax 1, so the vowel item is hidden. 250 or more offers
        // it, because buying a vowel costs 250.
        choiceMax = 0;
        choiceMin = 0;
        consonantCount = 0;
        vowelCount = 0;
        puzzle.row = 0;
        puzzle.column = 0;
        selectedItem = 0;
        if (!finalRound)
        {
          if (players[turnIndex].money >= 250)
          {
            choiceMax = 2;
          }
          else
          {
            choiceMax = 1;
          }
          for (int i = 0; i < 4; i++)
          {
            for (int j = 0; j < 14; j++)
            {
              // Every cell's guess is set back to 37. Each cell whose letter is not 37 and is not
              // yet flagged counts as a hidden vowel or consonant.
              puzzle.guesses[i][j] = 37;
              if (puzzle.puzzle.letters[i][j] != 37 && !puzzle.puzzle.flagged[i][j])
              {
                if (LetterBoard.isVowel(puzzle.puzzle.letters[i][j]))
                {
                  vowelCount++;
                }
                else
                {
                  consonantCount++;
                }
              }
            }
          }

          // With no vowels left the vowel item is dropped; with no consonants left the spin item
          // is dropped and the selection starts on solve. Each notice is shown once per round,
          // since beginRound clears the flags.
          if (vowelCount == 0)
          {
            choiceMax = 1;
            if (!noVowelsShown)
            {
              app.audio.play((byte)6);
              noVowelsShown = true;
              messageBox.setCaption(Localizer.strings[13]);
              if (turnIndex == 0)
              {
                messageBox.setText(Localizer.strings[14] + Localizer.strings[3]);
              }
              else
              {
                messageBox.setText(Localizer.strings[15] + Localizer.strings[3]);
              }
              nextState = 2;
              setState((byte)11);
            }
          }
          else if (consonantCount == 0)
          {
            choiceMin = 1;
            selectedItem = 1;
            if (!noConsonantsShown)
            {
              app.audio.play((byte)6);
              noConsonantsShown = true;
              messageBox.setCaption(Localizer.strings[16]);
              if (turnIndex == 0)
              {
                messageBox.setText(Localizer.strings[17] + Localizer.strings[3]);
              }
              else
              {
                messageBox.setText(Localizer.strings[18] + Localizer.strings[3]);
              }
              nextState = 2;
              setState((byte)11);
            }
          }
        }
        else
        {
          for (int i = 0; i < 4; i++)
          {
            for (int j = 0; j < 14; j++)
            {
              puzzle.guesses[i][j] = 37;
            }
          }
        }

        // A computer decides at once; paint carries out the decision once 250 ms have passed since
        // pressStart.
        if (turnIndex != 0)
        {
          pressStart = nowMillis = System.currentTimeMillis();
          pendingAction = players[turnIndex].chooseAction(this);
          return;
        }
        break;
      case 3: //wheel sliding in
        // The wheel starts out of view and wheelTimer slides it in. When it arrives, the power
        // meter starts for the player, and a computer goes straight to spinning.
        slideOffset = -160;
        wheelTimer.start(50L);
        return;
      case 4: //wheel spinning
        forcedState = 19;
        if (turnIndex == 0)
        {
          // The player's spin strength comes from the power meter, or in test mode from the digit
          // typed in state 3; a computer's comes from chooseWheelSlot.
          if (digitEntry)
          {
            wheel.startSpin(pendingDigit);
          }
          else
          {
            wheel.startSpin(powerMeter.finish());
          }
        }
        else
        {
          wheel.startSpin(players[turnIndex].chooseWheelSlot(wheel));
        }
        app.audio.play((byte)3);
        return;
      case 5: //spin result
        // The meter returns to its start position for the next spin.
        app.audio.rewind();
        powerMeter.position = powerMeter.minX;
        // In round 2 positive wedge values add to jackpot, which each new game sets to 5000.
        if (roundIndex == 2 && wheel.getSlotValue(roundIndex) > 0)
        {
          jackpot += wheel.getSlotValue(roundIndex);
        }
        // Starting wheelTimer outside state 3 slides the wheel back out.
        wheelTimer.start(50L);

        // In test mode, a forcedState of 20 to 24 picks the outcome state directly without reading
        // the slot. 19 falls through to the real wheel value.
        if (WoFApp.testMode)
        {
          switch (forcedState)
          {
            case 20:
              setState((byte)20);
              return;
            case 21:
              setState((byte)21);
              return;
            case 22:
              setState((byte)22);
              return;
            case 23:
              setState((byte)23);
              return;
            case 24:
              setState((byte)24);
              return;
            default:
              break;
          }
        }

        // The slot value selects the outcome: -4 goes to 23, -3 to 20, -2 to 22, -1 to 21, 0 to
        // 24, the listed large values to the bonus sweep 17, and any other value to 19, a cash
        // wedge.
        switch (wheel.getSlotValue(roundIndex))
        {
          case -4:
            setState((byte)23);
            return;
          case -3:
            setState((byte)20);
            return;
          case -2:
            setState((byte)22);
            return;
          case -1:
            setState((byte)21);
            return;
          case 0:
            setState((byte)24);
            return;
          case 25000:
          case 30000:
          case 35000:
          case 40000:
          case 45000:
          case 50000:
          case 100000:
            setState((byte)17);
            return;
          default:
            setState((byte)19);
            return;
        }
      case 13: //bonus round letter picks
        // Bonus picks are letter choices in mode 2 and fall through to the setup of state 6.
        letterMode = 2;
      case 6: //choosing a letter
        blinkFrame = 0;
        frameTimer.start(50L);
        // Setting the cursor to -1, -1 and then calling moveRow(true) puts the selection on the
        // first row allowed for the mode.
        letterSelector.cursorRow = letterSelector.cursorCol = -1;
        letterSelector.moveRow(true, letterMode);
        letterSelector.selectionHidden = false;
        // A computer chooses a letter, moves the cursor to it and resolves the pick in the same
        // call; the player waits for keys.
        if (turnIndex != 0)
        {
          pressStart = nowMillis = System.currentTimeMillis();
          chosenLetter = players[turnIndex].chooseLetter(puzzle, letterMode);
          letterSelector.setCursorForLetter(chosenLetter);
          onLetterPicked();
          return;
        }
        break;
      case 7: //checking the board
        puzzle.lastTick = System.currentTimeMillis();
        break;
      case 8: //solving the puzzle
        blinkFrame = 0;
        frameTimer.start(50L);
        // Letters already shown are copied into the guesses, so only the hidden cells need typing.
        for (int i = 0; i < 4; i++)
        {
          for (int j = 0; j < 14; j++)
          {
            if (puzzle.puzzle.flagged[i][j])
            {
              puzzle.guesses[i][j] = puzzle.puzzle.letters[i][j];
            }
          }
        }
        puzzle.moveCursor(true);
        letterSelector.cursorRow = letterSelector.cursorCol = -1;
        letterSelector.moveRow(true, (byte)0);
        timerExpired = false;
        // The solve attempt is timed from timerStart; paint ends the turn once timerExpired is
        // set.
        puzzle.lastTick = timerStart = System.currentTimeMillis();
        if (turnIndex != 0)
        {
          pressStart = nowMillis = timerStart;
          return;
        }
        break;
      case 9: //round won
        app.queue.saveGame(gameType);
        app.queue.saveSettings();
        puzzle.resetPanels();
        app.audio.play((byte)8);
        messageBox.setCaption(Localizer.strings[43]);

        // Winning the bonus round adds the wheel's slot value to money, plus 10000 for a mystery
        // prize, and then adds money to score. With timerExpired set the round was lost, and only
        // the messages change.
        if (finalRound)
        {
          if (!timerExpired)
          {
            switch (gameType)
            {
              case 0:
              case 1:
              case 2:
              case 4:
                app.queue.progress.recordStat(0, 9);
                break;
              case 3:
              case 5:
                app.queue.progress.recordStat(0, 2);
                break;
              case 6:
                app.queue.progress.recordStat(0, 16);
                break;
              default:
                break;
            }
            players[turnIndex].money += wheel.getSlotValue(roundIndex);
            if (players[turnIndex].hasMysteryPrize)
            {
              players[turnIndex].money += 10000;
            }
            players[turnIndex].score += players[turnIndex].money;
            messageBox.setText(Localizer.strings[44] + players[0].money + Localizer.strings[45] + players[0].score + Localizer.strings[46]);
          }
          else
          {
            messageBox.setCaption(Localizer.strings[47]);
            messageBox.setText(Localizer.strings[48] + wheel.getSlotValue(roundIndex) + Localizer.strings[51] + players[0].score + Localizer.strings[46]);
          }

          switch (gameType)
          {
            case 0:
            case 1:
            case 2:
            case 4:
              app.queue.tracker.addCount(2, 0, players[0].score);
              break;
            case 3:
            case 5:
              app.queue.tracker.addCount(1, 0, players[0].score);
              break;
            case 6:
              app.queue.tracker.addCount(3, 0, players[0].score);
              break;
            default:
              break;
          }
        }
        else
        {
          // hasMysteryPrize is set when the mystery wedge gamble does not bankrupt; it adds 10000
          // to the round money when the round is won.
          if (players[turnIndex].hasMysteryPrize)
          {
            players[turnIndex].money += 10000;
          }
          // Regular rounds pay at least 1000: money of 600 adds 1000 to score, and money of 3200
          // adds 3200.
          players[turnIndex].score += Math.max(1000, players[turnIndex].money);
          messageBox.setText(Localizer.strings[49] + Math.max(1000, players[turnIndex].money) + Localizer.strings[50] + players[turnIndex].score + Localizer.strings[46] + Localizer.strings[3]);
        }
        timerExpired = false;
        return;
      case 10: //round over
        // Cancels a pending nextStateTimer, so no delayed move fires after the round ends.
        nextStateTimer.reset();
        if (!bonusMissed && !timerExpired)
        {
          messageBox.setCaption(Localizer.strings[52]);
          if (soloMode)
          {
            messageBox.setText(Localizer.strings[53] + Localizer.strings[3]);
          }
          else
          {
            messageBox.setText(Localizer.strings[54] + Localizer.strings[3]);
            // In a game with opponents, the winner at turnIndex is credited here; state 9 handles
            // the player's own wins.
            players[turnIndex].score += Math.max(1000, players[turnIndex].money);
          }
        }
        timerExpired = false;
        return;
      case 12: //bonus round letters
        // The bonus round always starts with these six letters revealed.
        puzzle.revealLetter((byte)'R');
        puzzle.revealLetter((byte)'S');
        puzzle.revealLetter((byte)'T');
        puzzle.revealLetter((byte)'L');
        puzzle.revealLetter((byte)'N');
        puzzle.revealLetter((byte)'E');
        return;
      case 15: //road trip map
        // The map image loads only when missing and is freed again when the player backs out with
        // -6.
        if (roadtripImage == null)
        {
          try
          {
            roadtripImage = Image.createImage("/roadtrip.png");
          }
          catch (IOException ioe)
          {
          }
        }
        messageBox.anchorHeight = 15;
        messageBox.setTop(5, 320 - messageBox.anchorHeight - 20);
        // Two levels share each stop: levels 1 and 2 give (level - 1) / 2 = 0, and levels 3 and 4
        // give 1. The number shown is (level + 1) % 2 + 1, so level 1 shows 1, level 2 shows 2 and
        // level 3 shows 1.
        messageBox.setCaption(levelNames[WoFApp.tripIndex][(levelNumber - 1) / 2]);
        messageBox.setText(Localizer.strings[99] + (((levelNumber + 1) % 2) + 1) + Localizer.strings[100]);
        app.queue.saveGame(gameType);
        app.queue.saveSettings();
        return;
      case 16: //game ended
        // Ends the game. It clears the bonus picks, deletes the game's save, records stats and
        // returns to a setup screen; name entry returns to the screen that app.step names.
        guessLetters = new byte[4];
        if (gameType != 8)
        {
          app.queue.deleteStore(gameType);
          switch (gameType)
          {
            case 0:
            case 1:
            case 2:
            case 4:
              app.queue.progress.recordStat(0, 7);
              WoFApp.bracket++;
              break;
            case 3:
            case 5:
              app.queue.progress.recordStat(0, 0);
              WoFApp.bracket++;
              break;
            case 6:
              app.queue.progress.recordStat(0, 14);
              WoFApp.bracket++;
              break;
            default:
              break;
          }
          if (gameType != 7)
          {
            WoFApp.gameCanvas.setupScreen.setScreen((byte)30);
          }
        }
        else
        {
          WoFApp.gameCanvas.setupScreen.setScreen(app.step);
        }
        WoFApp.gameCanvas.setupScreen.needsRedraw = true;
        WoFApp.gameCanvas.setState((byte)0);
        // Game type 6 compares the final score with targetScore, which loadSavedGame restores from
        // the save.
        if (gameType == 6)
        {
          if (players[0].score > targetScore)
          {
            WoFApp.gameCanvas.setupScreen.messageBox.setText(Localizer.strings[101] + players[0].score + Localizer.strings[102] + targetScore + Localizer.strings[46]);
          }
          else
          {
            WoFApp.gameCanvas.setupScreen.messageBox.setText(Localizer.strings[103] + players[0].score + Localizer.strings[104] + targetScore + Localizer.strings[32]);
          }
          WoFApp.gameCanvas.setupScreen.showingMessage = true;
          return;
        }
        if (gameType == 7)
        {
          // Game type 7 records the score against the current slot and marks it resolved. It then
          // sends a request built from the slot's transaction id, its counter and the score.
          app.slotStates[WoFApp.currentSlot - 2] = 16;
          WoFApp.randomValues[WoFApp.currentSlot] = players[0].score;
          WoFApp.resolved[WoFApp.currentSlot] = true;
          WoFApp.gameCanvas.setupScreen.setScreen((byte)36);
          app.sendRequest((byte)3, "TID=" + WoFApp.transactionIds[WoFApp.currentSlot] + "&RND=" + WoFApp.counters[WoFApp.currentSlot] + "&SCR=" + players[0].score + "&SUB=1");
          WoFApp.gameCanvas.setupScreen.needsRedraw = true;
          app.queue.saveSettings();
          return;
        }
        break;
      case 17: //bonus wedge sweep
      case 18: //board sweep
        // The first sweep frame waits 200 ms; updateTimers times the frames after it.
        triangleStep = 0;
        frameTimer.start(200L);
        return;
      case 19: //wedge value message
        // The outcome state is kept in pendingState for onLetterPicked. Each outcome shows its
        // message for 2 seconds through delayTimer: the player sees it in the status bar, and a
        // computer's is posted with showStatus.
        pendingState = state;
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[31] + wheel.getSlotValue(roundIndex) + Localizer.strings[32]);
        }
        delayTimer.start(2000L);
        return;
      case 20:
        pendingState = state;
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[29]);
        }
        else
        {
          showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[30]);
        }
        needsRedraw = true;
        // Outcomes 20 and 21 lose the turn. When delayTimer runs out, updateTimers calls nextTurn,
        // which goes to nextState 2.
        nextState = 2;
        delayTimer.start(2000L);
        return;
      case 21: //bankrupt
        pendingState = state;
        // Bankrupt clears only the round's money; score is untouched.
        players[turnIndex].money = 0;
        app.audio.play((byte)7);
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[27]);
        }
        else
        {
          showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[28]);
        }
        needsRedraw = true;
        nextState = 2;
        delayTimer.start(2000L);
        return;
      case 22:
        pendingState = state;
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[121]);
        }
        else
        {
          showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[122]);
        }
        delayTimer.start(2000L);
        return;
      case 23:
        pendingState = state;
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[33]);
        }
        else
        {
          showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[124]);
        }
        delayTimer.start(2000L);
        return;
      case 24:
        pendingState = state;
        if (turnIndex == 0)
        {
          timer.showMessage(Localizer.strings[42]);
        }
        else
        {
          showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[123]);
        }
        delayTimer.start(2000L);
        return;
      default:
        break;
    }
  }

  /**
   * Draws only the items from choiceMin to choiceMax, packed downward from y = 176 by spacing.
   * Example: with choiceMin and choiceMax both 1, only the solve item is drawn, at 176. While
   * wheelTimer is armed, no item is highlighted.
   */
  private void drawChoices(Graphics g)
  { //list of player choices
    int y = 176;
    String[] validChoices = new String[]
      { Localizer.strings[96],
      Localizer.strings[97],
      Localizer.strings[98]
    };

    for (int i = 0; i < validChoices.length; i++)
    {
      if (i >= choiceMin && i <= choiceMax)
      {
        if (i == selectedItem && !wheelTimer.armed)
        {
          TextRenderer.drawWrappedText(g, validChoices[i], 1, -1, y, 240, false, true, 0, 0, blinkFrame);
        }
        else
        {
          TextRenderer.drawWrappedText(g, validChoices[i], 0, -1, y, 240, false, false, 0, 0, 0);
        }
        y += spacing;
      }
    }
  }

  /**
   * Called once per frame. It fires the timers, redraws the screen when needsRedraw or clearBottom
   * is set, and paints each component with its flag from app.objectFlags[state]. It then runs the
   * per-state step that moves the game on.
   */
  public final void paint(Graphics g)
  {
    // Timers run first so any state change they make is drawn this frame. checkNameSaved and
    // checkMysteryChoice end the frame early when they fire.
    updateTimers();
    if (checkNameSaved())
    {
      return;
    }

    if (checkMysteryChoice())
    {
      return;
    }

    switch (state)
    {
      case 0:
      case 1:
      case 2:
      case 7:
      case 9:
      case 11:
        // In these states panelTimer fires every 40 ms to repaint the board panels; panelTickDone
        // prevents a restart until that repaint has happened.
        if (!panelTimer.armed && panelTickDone)
        {
          panelTickDone = false;
          panelTimer.start(40L);
        }
        break;
      default:
        break;
    }

    // Clearing the status line also sets displayReady, which a computer in state 6 waits for.
    if (statusTimer.hasElapsed())
    {
      statusText = ""; //clear the status text
      displayReady = true;
    }

    // Full redraw: clear the areas, then draw the map or the board frame, the status line and the
    // bonus sweep overlay.
    if (needsRedraw || clearBottom)
    {
      needsRedraw = false;
      g.setColor(0);

      if (clearTop)
      {
        clearTop = false;
        g.fillRect(0, 0, 240, 116);
        puzzle.dirty = true;
      }

      // clearBottom clears only below y=116 and leaves the puzzle alone. The other path clears the
      // whole screen and marks the puzzle dirty too.
      if (clearBottom)
      {
        clearBottom = false;
        g.fillRect(0, 116, 240, 204);
        letterSelector.needsRedraw = messageBox.needsRedraw = powerMeter.needsPaint = wheel.dirty = true;
      }
      else
      {
        letterSelector.needsRedraw = messageBox.needsRedraw = powerMeter.needsPaint = wheel.dirty = puzzle.dirty = true;
        g.fillRect(0, 0, 240, 320);
      }

      if (state == 15)
      {
        // The map image is centered horizontally and placed 35 pixels below the logo.
        int startX = 120 - (roadtripImage.getWidth() >> 1);
        int startY = MenuScreen.logoImage.getHeight() + 35;
        g.drawImage(MenuScreen.logoImage, 120, 3, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(roadtripImage, startX, startY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(WoFApp.gameCanvas.setupScreen.backIcon, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(WoFApp.gameCanvas.setupScreen.okIcon, 238, 319, Graphics.RIGHT | Graphics.BOTTOM);

        //path between the reached stops
        g.setColor(0xFF8000);
        // Each level draws the mark of its stop, two levels to a stop, and from stop 1 on draws a
        // line two pixels thick back to the previous stop. Example: levelNumber 3 draws marks for
        // stops 0, 0 and 1 and one line from stop 0 to stop 1.
        for (int i = 0; i < levelNumber; i++)
        {
          g.drawImage(progressImage, startX + stopPositions[WoFApp.tripIndex][i / 2][0], startY + stopPositions[WoFApp.tripIndex][i / 2][1], Graphics.HCENTER | Graphics.VCENTER);
          if (i / 2 > 0)
          {
            g.drawLine(startX + stopPositions[WoFApp.tripIndex][(i / 2) - 1][0], startY + stopPositions[WoFApp.tripIndex][(i / 2) - 1][1], startX + stopPositions[WoFApp.tripIndex][i / 2][0], startY + stopPositions[WoFApp.tripIndex][i / 2][1]);
            g.drawLine(startX + stopPositions[WoFApp.tripIndex][(i / 2) - 1][0], startY + stopPositions[WoFApp.tripIndex][(i / 2) - 1][1] + 1, startX + stopPositions[WoFApp.tripIndex][i / 2][0], startY + stopPositions[WoFApp.tripIndex][i / 2][1] + 1);
          }
        }
      }

      if ((gameType != 8) && (state != 15))
      {
        g.setClip(0, 116, 240, boardImage.getHeight());
        g.drawImage(boardImage, 120, 109, Graphics.TOP | Graphics.HCENTER);
      }

      g.setClip(0, 0, 240, 320);

      // app.objectFlags[state] holds one flag per component, passed to its paint below: 0 power
      // meter, 1 wheel, 2 letter board, 3 puzzle, 4 message box, 5 status bar. The computer status
      // line is drawn only when the message box flag is off.
      if (turnIndex > 0 && !app.objectFlags[state][4])
      {
        TextRenderer.drawWrappedText(g, statusText, 9, -1, 160, 240, false, false, 0, 0, 0); //status of computer opponents
      }
      // In the bonus round this redraws bonusSweep frame triangleStep - 1. After state 17 that is
      // the last frame it drew, so the swept area stays covered.
      if (gameType != 8 && finalRound && (app.objectFlags[state][2] || state == 12 || state == 7))
      {
        g.setColor(0xA2844F);

        g.fillTriangle(bonusSweep[triangleStep - 1][0] * 240 / 176, bonusSweep[triangleStep - 1][1] * 320 / 208, bonusSweep[triangleStep - 1][2] * 240 / 176, bonusSweep[triangleStep - 1][3] * 320 / 208, bonusSweep[triangleStep - 1][4] * 240 / 176, bonusSweep[triangleStep - 1][5] * 320 / 208);
        g.fillTriangle(bonusSweep[triangleStep - 1][0] * 240 / 176, bonusSweep[triangleStep - 1][1] * 320 / 208, bonusSweep[triangleStep - 1][4] * 240 / 176, bonusSweep[triangleStep - 1][5] * 320 / 208, bonusSweep[triangleStep - 1][6] * 240 / 176, bonusSweep[triangleStep - 1][7] * 320 / 208);
      }
    }

    // The choice list is drawn every frame while the player chooses, so the blink shows.
    if (state == 2 && turnIndex == 0)
    {
      drawChoices(g);
    }

    if (gameType != 8 && state != 15)
    {
      TextRenderer.drawText(g, puzzle.puzzle.title, 9, -1, 117, false, false, null, 0, 0, 0);
    }
    else if (gameType == 8)
    {
      TextRenderer.drawText(g, puzzle.puzzle.title, 6, -1, 21, false, false, null, 0, 0, 0);
    }

    // slideOffset and wheelTimer.armed let the wheel draw itself in the middle of a slide.
    wheel.paintIfDirty(g, app.objectFlags[state][1], wheelTimer.armed, slideOffset);

    messageBox.paint(g, app.objectFlags[state][4]);
    if (gameType != 8)
    {
      timer.paint(g, app.objectFlags[state][5]);
    }
    else
    {
      if (nameSavedTimer.armed)
      {
        TextRenderer.drawWrappedText(g, Localizer.strings[105], 9, -1, 320 - TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
      }
      if (nameRejectedTimer.armed)
      {
        TextRenderer.drawWrappedText(g, Localizer.strings[106], 9, -1, 320 - TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
      }
      g.drawImage(WoFApp.gameCanvas.setupScreen.backIcon, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
    }

    // The letter board and power meter belong to the player, so they are not drawn during a
    // computer's turn.
    if (turnIndex == 0)
    {
      if (!endingTurn)
      {
        letterSelector.paint(g, app.objectFlags[state][2]);
      }
      powerMeter.paint(g, app.objectFlags[state][0]);
    }

    if (state != 15)
    {
      puzzle.paintDirty(g, app.objectFlags[state][3], false);
    }
    if ((roundIndex == 4) && gameType != 8 && (state == 7 || state == 8 || state == 12 || state == 13))
    {
      TextRenderer.drawWrappedText(g, "RSTLNE  " + (char)guessLetters[0] + (char)guessLetters[1] + (char)guessLetters[2] + (char)guessLetters[3], 9, -1, 276, 240, false, false, 0, 0, 0);
    }

    // When a panelTimer tick has finished, both panels advance and the puzzle is repainted; the
    // next tick may then start.
    if (panelTimer.hasElapsed() && !panelTickDone)
    {
      puzzle.topPanel.advance();
      puzzle.bottomPanel.advance();
      puzzle.paintDirty(g, false, true);
      panelTickDone = true;
    }

    // While the name-saved notice is up, the state logic below waits.
    if (nameSavedTimer.armed)
    {
      return;
    }

    switch (state)
    {
      case 0:
        return;
      case 1:
        // advanceReveal returns true while letters are still appearing. After that, regular rounds
        // go to the choices and the bonus round goes straight to the wheel slide.
        if (!puzzle.advanceReveal())
        { //show the choices as soon as the last letter is shown
          if (!finalRound)
          {
            setState((byte)2);
            return;
          }
          setState((byte)3);
          return;
        }
        break;
      case 2:
        if (turnIndex != 0)
        { //computer picks after a short pause
          // The computer's decision from the entry of state 2 takes effect 250 ms after
          // pressStart; until then this check repeats each frame.
          nowMillis = System.currentTimeMillis();
          switch (pendingAction)
          {
            case 1: //solve
              if ((nowMillis - pressStart) > 250L)
              {
                selectedItem = 1;
                setState((byte)8);
                showStatus(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[20]);
                needsRedraw = true;
                return;
              }
              break;
            case 2: //buy a vowel
              letterMode = 1;
              if ((nowMillis - pressStart) > 250L)
              {
                selectedItem = 2;
                // A computer pays the same 250 for a vowel as the player does.
                players[turnIndex].money -= 250;
                setState((byte)6);
                return;
              }
              break;
            default: //spin the wheel
              letterMode = 2;
              if ((nowMillis - pressStart) > 250L)
              {
                selectedItem = 0;
                setState((byte)3);
                needsRedraw = true;
                return;
              }
              break;
          }
        }
        break;
      case 3:
        // The power meter advances one step per frame while in state 3.
        powerMeter.step();
        return;
      case 4:
        // Near the end of a spin, with fewer than 3 steps left, each frame releases the audio,
        // yields and sleeps 30 ms. Once no steps remain, state 5 follows when 1000 ms have passed
        // since spinStartTime.
        if (wheel.pendingSteps < 3)
        {
          app.audio.release();
          Thread.yield(); //let the wheel animation progress
          try
          {
            Thread.sleep(30L);
          }
          catch (InterruptedException ie)
          {
          }
        }

        if (wheel.pendingSteps > 0)
        {
          wheel.updateSpin();
          return;
        }
        if (System.currentTimeMillis() - wheel.spinStartTime > 1000L)
        {
          setState((byte)5);
          return;
        }
        break;
      case 5:
        switch (wheel.getSlotValue(roundIndex))
        {
          case 25000:
          case 30000:
          case 35000:
          case 40000:
          case 45000:
          case 50000:
          case 100000:
            setState((byte)12);
            break;
          default:
            break;
        }
        return;
      case 6:
        // A computer's letter is checked again after its status line clears; zero matches pass the
        // turn.
        if (turnIndex != 0 && displayReady)
        {
          displayReady = false;
          if ((matchCount = puzzle.revealLetter(letterSelector.currentLetter())) == 0)
          {
            nextTurn();
            return;
          }
        }
        break;
      case 7:
        // With endingTurn set, the board is checked and the round ends, at once in a regular round
        // or after the board sweep in the bonus round.
        if (endingTurn)
        {
          puzzle.checkAnswer(endingTurn);
          if (!finalRound)
          {
            setState((byte)10);
            return;
          }
          setState((byte)18);
          nextState = 10;
          return;
        }
        // A false checkAnswer lets play go on. If hidden letters remain, the turn continues: the
        // choices in a regular round, solving in the bonus round. If none remain, the round is
        // won, except that an open mystery offer is settled first through state 2.
        if (!puzzle.checkAnswer(endingTurn))
        {
          if (!puzzle.allLettersGuessed())
          {
            if (!finalRound)
            {
              setState((byte)2);
              return;
            }
            setState((byte)8);
            return;
          }
          if (!finalRound)
          {
            if (players[turnIndex].hasJackpot)
            {
              // Revealing the last letter with hasJackpot pending also pays jackpot.
              players[turnIndex].money += jackpot;
              players[turnIndex].hasJackpot = false;
            }

            if (bonusOffered)
            {
              solvedDuringOffer = true;
              setState((byte)2);
              return;
            }
            if (turnIndex == 0)
            {
              setState((byte)9);
              return;
            }
            setState((byte)10);
            return;
          }
          setState((byte)18);
          nextState = 9;
          return;
        }
        break;
      case 8:
        // The cursor blinks while solving. A computer types one cell per 250 ms: after 100 ms the
        // letter board moves to the right letter for the cursor cell, and after 250 ms that letter
        // is committed. When guessLetter returns false, the answer is submitted.
        puzzle.blinkCursor();
        puzzle.cellDirty = false;
        nowMillis = System.currentTimeMillis();
        if (turnIndex != 0)
        { //computer types the answer
          if (nowMillis - pressStart > 100L)
          {
            letterSelector.setCursorForLetter(puzzle.puzzle.letters[puzzle.row][puzzle.column]);
            puzzle.setGuess(letterSelector.currentLetter());
          }
          if (nowMillis - pressStart > 250L)
          {
            if (!guessLetter(-1))
            {
              endGuess();
            }
            pressStart = nowMillis;
          }
        }
        if (timerExpired)
        {
          nextTurn();
          return;
        }
        break;
      case 12:
        if (!puzzle.checkAnswer(false))
        {
          setState((byte)13);
          return;
        }
        break;
      case 15:
        TextRenderer.drawText(g, Localizer.strings[107], 6, -1, WoFApp.gameCanvas.setupScreen.logoY + MenuScreen.logoImage.getHeight() + 3, false, false, null, 0, 0, 0);
        return;
      case 17:
        // Each frame draws the sweep frame for triangleStep over the screen, scaled the same way
        // as the bonus overlay.
        g.setColor(0xA2844F);
        g.setClip(0, 0, 240, 320);
        g.fillTriangle(bonusSweep[triangleStep][0] * 240 / 176, bonusSweep[triangleStep][1] * 320 / 208, bonusSweep[triangleStep][2] * 240 / 176, bonusSweep[triangleStep][3] * 320 / 208, bonusSweep[triangleStep][4] * 240 / 176, bonusSweep[triangleStep][5] * 320 / 208);
        g.fillTriangle(bonusSweep[triangleStep][0] * 240 / 176, bonusSweep[triangleStep][1] * 320 / 208, bonusSweep[triangleStep][4] * 240 / 176, bonusSweep[triangleStep][5] * 320 / 208, bonusSweep[triangleStep][6] * 240 / 176, bonusSweep[triangleStep][7] * 320 / 208);
        return;
      case 18:
        g.setColor(0xA2844F);
        g.setClip(0, 0, 240, 320);
        g.fillTriangle(boardSweep[triangleStep][0] * 240 / 176, boardSweep[triangleStep][1] * 320 / 208, boardSweep[triangleStep][2] * 240 / 176, boardSweep[triangleStep][3] * 320 / 208, boardSweep[triangleStep][4] * 240 / 176, boardSweep[triangleStep][5] * 320 / 208);
        g.fillTriangle(boardSweep[triangleStep][0] * 240 / 176, boardSweep[triangleStep][1] * 320 / 208, boardSweep[triangleStep][4] * 240 / 176, boardSweep[triangleStep][5] * 320 / 208, boardSweep[triangleStep][6] * 240 / 176, boardSweep[triangleStep][7] * 320 / 208);
        break;
      default:
        break;
    }
  }

  /**
   * Called each time a game key press occurs
   * @param keyCode int
   */
  public final void handleKey(int keyCode)
  {
    // Keys are ignored while the wheel slides in.
    if (wheelTimer.armed && state == 3)
    {
      return;
    }

    // Any running message or delay timer blocks all keys, so a pending move can't be skipped or
    // doubled.
    if (delayTimer.armed || statusTimer.armed || nameSavedTimer.armed || mysteryTimer.armed || nextStateTimer.armed || nextTurnTimer.armed)
    {
      return;
    }

    if (WoFApp.testMode)
    {
      // Test mode: key 35, the pound key, flags every letter cell. It wins the round for the
      // player, through the board sweep in the bonus round; on a computer's turn it ends the round
      // without a win.
      if (keyCode == 35 && state != 15 && state != 11 && state != 0 && state != 1 && gameType != 8)
      { //reveal the whole puzzle
        for (int row = 0; row < 4; row++)
        {
          for (int col = 0; col < 14; col++)
          {
            if (puzzle.puzzle.letters[row][col] != 37)
            {
              puzzle.puzzle.flagged[row][col] = true;
            }
          }
        }
        if (turnIndex == 0)
        {
          if (!finalRound)
          {
            setState((byte)9);
          }
          else
          {
            setState((byte)18);
            nextState = 9;
          }
        }
        else
        {
          setState((byte)10);
        }
      }

      // Test mode: on the map, -4 moves to the next level. Past level 10 it wraps to level 1 of
      // the next trip, and past trip 9 back to trip 0.
      if (state == 15 && keyCode == -4)
      {
        if (++levelNumber > 10)
        {
          levelNumber = 1;
          if (++WoFApp.tripIndex > 9)
          {
            WoFApp.tripIndex = 0;
          }
        }
        setState((byte)15);
        needsRedraw = true;
      }
    }

    if (gameType == 8)
    {
      if (nameSavedTimer.armed)
      {
        return;
      }
      // In name entry, -6 leaves at once through state 16. When app.step is 0 or 1 and
      // players[0].active is set, it then opens setup screen 0.
      switch (keyCode)
      {
        case -6:
          setState((byte)16);
          if ((app.step == 0 || app.step == 1) && players[0].active)
          {
            WoFApp.gameCanvas.setupScreen.setScreen((byte)0);
          }
          return;
        default:
          break;
      }
    }

    // Outside name entry and the map, -7 and -8 go to gameCanvas.resume and are not handled
    // further.
    if ((keyCode == -7 || keyCode == -8) && (gameType != 8) && state != 15)
    {
      WoFApp.gameCanvas.resume();
      return;
    }

    // On a computer's turn only states 0, 4, 9, 10 and 11 take keys, so the player can still
    // confirm messages; state 4 uses them only in test mode.
    if (turnIndex != 0 && state != 4 && state != 11 && state != 9 && state != 10 && state != 0)
    { //only collect keys when it's the player
      return;
    }

    switch (state)
    {
      case 0:
        if (gameOver)
        {
          if (gameType == 4)
          { //reset road trip on game over
            levelNumber = 1;
            for (int i = 0; i < 3; i++)
            {
              if (players[i] != null)
              {
                players[i].turns = 0;
              }
            }
          }
          setState((byte)16);
          return;
        }

        if (keyCode == -5)
        {
          setState((byte)1);
          return;
        }
        break;

      case 2: //spin, solve or buy a vowel
        switch (keyCode)
        {
          // Confirm acts on the highlighted item: 0 spins, 2 buys a vowel for 250 and goes to
          // letter choice, and 1 goes to solving.
          case -5:
            if (selectedItem == 0) //spin
            {
              letterMode = 2;
              setState((byte)3);
              break;
            }
            if (selectedItem == 2) //vowel
            {
              letterMode = 1;
              players[turnIndex].money -= 250;
              setState((byte)6);
              break;
            }
            if (selectedItem == 1) //solve
            {
              setState((byte)8);
            }
            break;
          // Moving wraps within choiceMin to choiceMax. Example: with choices 0 to 1 and item 1
          // highlighted, -2 gives 2, which is above 1, so it wraps to 0.
          case -2:
            selectedItem++;
            blinkFrame = 0;
            needsRedraw = true;
            if (selectedItem > choiceMax)
            {
              selectedItem = choiceMin;
            }
            break;
          case -1:
            selectedItem--;
            blinkFrame = 0;
            needsRedraw = true;
            if (selectedItem < choiceMin)
            {
              selectedItem = choiceMax;
            }
            break;
          default:
            break;
        }
        return;

      case 3:
        // Confirm stops the meter only while powerMeter.animating is set, so a press during the
        // slide-in does nothing.
        if (keyCode == -5 && powerMeter.animating)
        {
          digitEntry = false;
          setState((byte)4);
        }
        // Key codes 48 to 57 are the digit keys, so pendingDigit is 0 to 9.
        if (WoFApp.testMode && keyCode >= 48 && keyCode <= 57)
        { //spin to a chosen digit
          pendingDigit = keyCode - 48;
          digitEntry = true;
          setState((byte)4);
          return;
        }
        break;

      case 4:
        if (WoFApp.testMode)
        { //force the spin result
          // Keys 1 to 6 (Canvas codes 49 to 54) choose the outcome state 5 will force; key 5 maps
          // to 24 and key 6 to 23. Key 8 sets hasFreeSpin for the current player.
          switch (keyCode)
          {
            case 49:
              forcedState = 19;
              break;
            case 50:
              forcedState = 20;
              break;
            case 51:
              forcedState = 21;
              break;
            case 52:
              forcedState = 22;
              break;
            case 53:
              forcedState = 24;
              break;
            case 54:
              forcedState = 23;
              break;
            case 56:
              players[turnIndex].hasFreeSpin = true;
              freeSpinPrompted = false;
              break;
            default:
              break;
          }
          return;
        }
        break;

      case 6:
        switch (keyCode)
        {
          case -5:
            onLetterPicked();
            break;
          case -4:
            letterSelector.moveColumn(true, letterMode);
            break;
          case -3:
            letterSelector.moveColumn(false, letterMode);
            break;
          case -2:
            letterSelector.moveRow(true, letterMode);
            break;
          case -1:
            letterSelector.moveRow(false, letterMode);
            break;
          default:
            break;
        }
        return;

      case 8: //solving the puzzle
        // In this state the letter board also yields control codes: -10 submits, -3 calls
        // moveCursor(true), the direction guessLetter advances in, and -2 calls moveCursor(false).
        // Any other value is a letter written at the cursor.
        puzzle.cellDirty = false;
        switch (keyCode)
        {
          case -5:
          {
            byte letter;
            switch (letter = letterSelector.currentLetter())
            {
              // In name entry, done calls the reset methods of the queue, progress, history and
              // tracker, then shows the saved or rejected notice. checkNameSaved reads the name
              // when the saved notice ends.
              case -10: //done
                if (gameType == 8)
                {
                  app.queue.resetAll();
                  app.queue.progress.reset();
                  app.queue.history.reset();
                  app.queue.tracker.resetRecords();
                  char firstChar;
                  // The name is accepted only when the first name cell holds A to Z; otherwise
                  // nameRejectedTimer shows a message for 1 second.
                  if ((firstChar = (char)puzzle.guesses[2][3]) >= 'A' && firstChar <= 'Z')
                  {
                    nameSavedTimer.start(1000L);
                    break;
                  }
                  nameRejectedTimer.start(1000L);
                  break;
                }
                endGuess();
                break;
              case -3:
                puzzle.moveCursor(true);
                break;
              case -2:
                // In name entry, stepping back writes a space into both the cell it leaves and the
                // cell it lands on, so the name can be corrected.
                if (gameType == 8)
                {
                  puzzle.setGuess((byte)32);
                }
                puzzle.moveCursor(false);
                if (gameType == 8)
                {
                  puzzle.setGuess((byte)32);
                }
                break;
              default:
                // A completed board submits at once, without the done key.
                guessLetter(letter);
                if (puzzle.isSolved())
                {
                  endGuess();
                }
                break;
            }
            break;
          }
          case -4:
            letterSelector.moveColumn(true, (byte)0);
            break;
          case -3:
            letterSelector.moveColumn(false, (byte)0);
            break;
          case -2:
            letterSelector.moveRow(true, (byte)0);
            break;
          case -1:
            letterSelector.moveRow(false, (byte)0);
            break;
          default:
            break;
        }
        return;

      case 9:
      case 10:
        // In regular rounds, confirm goes to the next round, unless a solo player has no turns
        // left, which ends the game. Clearing the text keeps the old message from showing in the
        // next round.
        if (!finalRound && keyCode == -5 && !bonusMissed)
        {
          if (soloMode && players[turnIndex].turnsLeft == 0)
          {
            setState((byte)16);
            return;
          }
          roundIndex++;
          messageBox.setText(""); //clear out message so it isn't shown for the next turn
          beginRound();
          return;
        }

        // After the bonus round, or a missed bonus in a road trip, confirm ends the game. A road
        // trip instead adds each score to turns and starts the next level.
        if (keyCode == -5)
        {
          bonusMissed = false;
          if (gameType == 4)
          {
            for (int i = 0; i < 3; i++)
            {
              if (players[i] != null)
              {
                // turns holds each player's running total across road trip levels; levelsWon
                // counts the levels the player won outright.
                players[i].turns += players[i].score;
              }
            }
            if (players[0].score > players[1].score && players[0].score > players[2].score)
            {
              levelsWon++;
            }

            // Here levelNumber 10 becomes 11, which ends the trip. Lower levels start the next
            // game, and levelsWon and players[0].turns carry over.
            if (++levelNumber <= 10)
            {
              messageBox.setText("");
              startGame();
              return;
            }
            //road trip finished
            app.queue.progress.award(15);
            app.queue.history.unlock(7);
            WoFApp.gameCanvas.roadTripFinished = true;
            levelNumber = 1;
            // The trip is won only with a total strictly above both opponents; otherwise the
            // message shows the higher opponent total.
            if (players[0].turns > players[1].turns && players[0].turns > players[2].turns)
            {
              messageBox.setCaption(Localizer.strings[47]);
              messageBox.setText(Localizer.strings[55] + levelsWon + Localizer.strings[58] + players[0].turns + Localizer.strings[46]);
            }
            else
            {
              messageBox.setCaption(Localizer.strings[52]);
              messageBox.setText(Localizer.strings[56] + players[0].turns
                                 + Localizer.strings[57]
                                 + (players[1].turns > players[2].turns ? players[1].turns : players[2].turns)
                                 + Localizer.strings[32]);
            }
            levelsWon = 0;
            players[0].turns = players[1].turns = players[2].turns = 0;
            // Totals are cleared and the next trip is chosen, wrapping from 9 to 0. The message is
            // shown in state 11, whose confirm leads on to state 16.
            WoFApp.tripIndex = (WoFApp.tripIndex + 1) % 10;
            nextState = 16;
            setState((byte)11);
            return;
          }
          messageBox.setText("");
          setState((byte)16);
        }
        break;

      case 11: //message shown -  waiting for confirmation
        if (keyCode == -5)
        {
          // Each prompt flag decides how confirm is handled. The text on screen tells which answer
          // was chosen, because the up and down keys swap it.
          if (freeSpinPrompted)
          {
            freeSpinPrompted = false;
            // Texts are compared by content, so each answer must match its Localizer entry
            // exactly.
            if (messageBox.text.compareTo(Localizer.strings[10]) == 0)
            {
              // Choosing strings[10] spends hasFreeSpin. turnIndex is left alone, so the same
              // player goes again.
              players[turnIndex].hasFreeSpin = false;
            }
            else if (messageBox.text.compareTo(Localizer.strings[59]) == 0)
            {
              // Declining counts as a lost turn. In solo mode it costs a turn left and may end the
              // round; otherwise the turn passes.
              if (soloMode && (--players[turnIndex].turnsLeft == 0 && !finalRound))
              {
                endingTurn = true;
                setState((byte)7);
              }
              else if (!soloMode)
              {
                turnIndex = (byte)((turnIndex + 1) % 3);
                timer.messageActive = false;
              }
            }
            nextStateTimer.start(200L);
          }
          else if (solvePrompted)
          {
            // Only the solve answer sets nextState to 8; otherwise nextState stays as the caller
            // set it, which is 2 for the jackpot prompt.
            if (messageBox.text.compareTo(Localizer.strings[60]) == 0)
            {
              nextState = 8;
            }
            nextStateTimer.start(200L);
          }
          else if (bonusOffered)
          {
            bonusOffered = false;
            nextState = 2;
            if (turnIndex != 0)
            {
              mysteryTimer.start(2000L);
            }
            // solvedDuringOffer means the puzzle was completed while the offer was pending, so the
            // round ends after the answer: state 9 for the player, 10 for a computer.
            if (solvedDuringOffer)
            {
              if (turnIndex == 0)
              {
                nextState = 9;
              }
              else
              {
                nextState = 10;
              }
            }
            if (bonusChoice == 0)
            {
              // bonusChoice 0 takes matchCount * 1000. Choice 1 gambles between losing all round
              // money and setting hasMysteryPrize, and while solvedDuringOffer is set the gamble
              // never bankrupts.
              players[turnIndex].money += matchCount * 1000;
              nextStateTimer.start(200L);
            }
            else
            {
              // The result replaces the offer text and stays on screen until the next confirm.
              if (FixedMath.randomIndex(2) != 1 && !solvedDuringOffer)
              {
                players[turnIndex].money = 0;
                app.audio.play((byte)7);
                messageBox.setCaption(Localizer.strings[67]);
                messageBox.setText(Localizer.strings[66]);
              }
              else
              {
                players[turnIndex].hasMysteryPrize = true;
                messageBox.setText(Localizer.strings[63]);
              }
              wheel.refresh();
              solvedDuringOffer = false;
            }
          }
          else if (finalRound)
          {
            // In the bonus round, any other confirm ends the game.
            messageBox.setText("");
            setState((byte)16);
          }
          else if (messageBox.text.compareTo(Localizer.strings[66]) == 0)
          {
            // After a bankrupt gamble the text is strings[66], so this confirm passes the turn
            // through nextTurnTimer; any other message moves on to nextState.
            nextTurnTimer.start(200L);
          }
          else
          {
            nextStateTimer.start(200L);
          }
          // A turn lost to the solve timer passes to the next player here, once the message is
          // confirmed, because nextTurn leaves turnIndex alone when timerExpired is set.
          if (!finalRound && timerExpired)
          {
            if (!soloMode)
            {
              turnIndex = (byte)((turnIndex + 1) % 3);
            }
            timerExpired = false;
          }
          // Any confirmation drops a pending hasJackpot.
          players[turnIndex].hasJackpot = false;
          return;
        }
        // Up and down swap the answer text between its two forms. For the mystery offer,
        // bonusChoice follows: 0 for the cash text and 1 for the gamble.
        if (turnIndex == 0 && (freeSpinPrompted || solvePrompted || bonusOffered) && (keyCode == -1 || keyCode == -2))
        { //toggle between the two answers
          if (messageBox.text.compareTo(Localizer.strings[59]) == 0)
          {
            messageBox.setText(Localizer.strings[10]);
          }
          else if (messageBox.text.compareTo(Localizer.strings[10]) == 0)
          {
            messageBox.setText(Localizer.strings[59]);
          }
          else if (messageBox.text.compareTo(Localizer.strings[60]) == 0)
          {
            messageBox.setText(Localizer.strings[12]);
          }
          else if (messageBox.text.compareTo(Localizer.strings[12]) == 0)
          {
            messageBox.setText(Localizer.strings[60]);
          }
          else if (messageBox.text.compareTo(Localizer.strings[61] + (matchCount * 1000) + Localizer.strings[62]) == 0)
          {
            messageBox.setText(Localizer.strings[64] + (matchCount * 1000) + Localizer.strings[65]);
            bonusChoice = 1;
          }
          else if (messageBox.text.compareTo(Localizer.strings[64] + (matchCount * 1000) + Localizer.strings[65]) == 0)
          {
            messageBox.setText(Localizer.strings[61] + (matchCount * 1000) + Localizer.strings[62]);
            bonusChoice = 0;
          }
          needsRedraw = true;
          return;
        }
        break;

      case 13: //bonus round letter picks
        switch (keyCode)
        {
          case -5:
          {
            // Each pick is stored in order. After the third, the board switches to vowels with the
            // cursor at 0, 0; the fourth reveals all four letters and checks the board in state 7.
            letterSelector.claimLetter();
            guessLetters[guessCount++] = letterSelector.currentLetter();
            if (guessCount == 3)
            { //last pick is a vowel
              letterMode = 1;
              letterSelector.cursorRow = letterSelector.cursorCol = 0;
            }
            else if (guessCount == 4)
            {
              for (int i = 0; i < 4; i++)
              {
                puzzle.revealLetter(guessLetters[i]);
              }
              setState((byte)7);
              return;
            }
            letterSelector.moveColumn(true, letterMode);
            break;
          }
          case -4:
            letterSelector.moveColumn(true, letterMode);
            break;
          case -3:
            letterSelector.moveColumn(false, letterMode);
            break;
          case -2:
            letterSelector.moveRow(true, letterMode);
            break;
          case -1:
            letterSelector.moveRow(false, letterMode);
            break;
          default:
            break;
        }
        return;

      case 15:
        // On the map, confirm (-5 or -7) starts the round. -6 frees the map image, asks the
        // garbage collector to run and returns the canvas to state 0.
        if (keyCode != -5 && keyCode != -7)
        {
          if (keyCode == -6)
          {
            roadtripImage = null;
            System.gc();
            WoFApp.gameCanvas.setState((byte)0);
            return;
          }
          break;
        }
        beginRound();
        return;

      default:
        break;
    }
  }

  /**
   * Reveals the chosen letter, reports the matches and applies the spun wedge. Zero matches end
   * the turn: the player's after nextTurnTimer's 2 seconds, a computer's from paint.
   */
  private void onLetterPicked()
  {
    letterSelector.claimLetter();
    char selectedChar = (char)letterSelector.currentLetter();
    // revealLetter returns the number of matching cells, kept in matchCount for the messages and
    // the wedge payout.
    if ((matchCount = puzzle.revealLetter(letterSelector.currentLetter())) == 0)
    { //letter not in the puzzle
      app.audio.play((byte)5);
      nextState = 2;

      if (turnIndex == 0)
      {
        timer.showMessage(Localizer.strings[34] + selectedChar + Localizer.strings[35]);
        missCount++;
        nextTurnTimer.start(2000L);
        return;
      }
      // A computer miss only posts a status line and stays in state 6. Once statusTimer clears the
      // line and sets displayReady, paint reveals the letter again, gets zero matches and calls
      // nextTurn.
      showStatus(Localizer.strings[19] + (turnIndex + 1)
                 + (LetterBoard.isVowel((byte)selectedChar) ? Localizer.strings[36] : Localizer.strings[37])
                 + pickArticle(selectedChar)
                 + selectedChar + Localizer.strings[32]
                 + Localizer.strings[41]
                 + Localizer.strings[34]
                 + selectedChar + Localizer.strings[35]);
      return;
    }

    if (turnIndex == 0)
    {
      // More than one match uses the plural texts 40 and 35; exactly one uses 39 and 32.
      timer.showMessage(Localizer.strings[38]
                        + (matchCount > 1 ? Localizer.strings[40] : Localizer.strings[39])
                        + matchCount + " " + selectedChar
                        + (matchCount > 1 ? Localizer.strings[35] : Localizer.strings[32]));
    }
    else
    {
      showStatus(Localizer.strings[19] + (turnIndex + 1)
                 + (LetterBoard.isVowel((byte)selectedChar) ? Localizer.strings[36] : Localizer.strings[37])
                 + pickArticle(selectedChar)
                 + selectedChar
                 + Localizer.strings[41]
                 + Localizer.strings[38]
                 + (matchCount > 1 ? Localizer.strings[40] : Localizer.strings[39])
                 + matchCount + " " + selectedChar + (matchCount > 1 ? Localizer.strings[35] : Localizer.strings[32]));
    }

    //apply the wedge that was spun
    if (letterMode == 2)
    {
      // Wedges apply only after a spin (letterMode 2), not when buying a vowel. A cash wedge pays
      // value times matches: 500 with 3 matches adds 1500. Outcome 22 moves the free spin from the
      // wheel to the player, 23 opens the mystery offer and 24 sets a pending jackpot.
      switch (pendingState)
      {
        case 19:
          players[turnIndex].money += wheel.getSlotValue(roundIndex) * matchCount;
          break;
        case 22:
          wheel.freeSpinOnWheel = false;
          players[turnIndex].hasFreeSpin = true;
          wheel.clearSlot(4);
          break;
        case 23:
          bonusOffered = true;
          break;
        case 24:
          players[turnIndex].hasJackpot = true;
          break;
        default:
          break;
      }
    }
    setState((byte)7);
  }

  private void nextTurn()
  {
    // Passes the turn after a miss, a failed solve, a lost wedge or a timeout. When the player
    // loses the turn, it is also counted once in the tracker for the game type.
    if (turnIndex == 0)
    {
      switch (gameType)
      {
        case 0:
        case 1:
        case 2:
        case 4:
          app.queue.tracker.addCount(2, 1, 1);
          break;
        case 3:
        case 5:
          app.queue.tracker.addCount(1, 1, 1);
          break;
        case 6:
          app.queue.tracker.addCount(3, 1, 1);
          break;
        default:
          break;
      }
    }

    // A player holding hasFreeSpin (from the state 22 wedge) gets one chance to keep the turn. The
    // human is asked; a computer uses it at once and keeps the turn.
    if (players[turnIndex].hasFreeSpin && !freeSpinPrompted)
    {
      freeSpinPrompted = true; //show the prompt only once
      if (turnIndex == 0)
      {
        messageBox.setCaption(Localizer.strings[22]);
        messageBox.setText(Localizer.strings[10]);
        nextState = 2;
        setState((byte)11);
        return;
      }
      messageBox.setCaption(Localizer.strings[22]);
      messageBox.setText(Localizer.strings[19] + (turnIndex + 1) + Localizer.strings[23]);

      players[turnIndex].hasFreeSpin = false;
      nextState = 2;
      setState((byte)11);
      nextStateTimer.start(2000L);
      return;
    }

    if (soloMode)
    {
      // Solo play keeps the same player and uses up a turn. Reaching 0 outside the bonus round
      // ends the round through state 7: for example, turnsLeft 1 becomes 0 and endingTurn is set.
      if (soloMode && (--players[turnIndex].turnsLeft == 0 && !finalRound))
      {
        endingTurn = true;
        setState((byte)7);
        return;
      }
    }
    else if (!timerExpired)
    {
      // Other games rotate 0, 1, 2, 0, except after a timeout, where the confirm in state 11 does
      // the rotating.
      turnIndex = (byte)((turnIndex + 1) % 3);
      timer.messageActive = false;
    }

    // After a timeout every visible flag is cleared and a notice appears in state 11; in the bonus
    // round the round ends through state 7.
    if (timerExpired)
    {
      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 14; j++)
        {
          puzzle.puzzle.visible[i][j] = false;
        }
      }
      messageBox.setCaption(Localizer.strings[24]);
      messageBox.setText(Localizer.strings[25] + Localizer.strings[3]);
      if (finalRound)
      {
        endingTurn = true;
        setState((byte)7);
        return;
      }
      nextState = 2;
      setState((byte)11);
      return;
    }
    // Goes to the state the caller left in nextState, then puts back the default of 2, so a later
    // confirm in state 11 returns to the choices. Example: endGuess sets 11, so the miss notice is
    // shown first.
    setState(nextState);
    nextState = 2;
  }

  /**
   * Writes one letter at the cursor, with -1 meaning the letter board's current letter, and moves
   * forward. It returns moveCursor's result; the computer solver submits its answer when this is
   * false.
   */
  private boolean guessLetter(int c)
  {
    // The cell's visible flag is cleared before the guess is written.
    puzzle.puzzle.visible[puzzle.row][puzzle.column] = false;
    if (c == -1)
    {
      puzzle.setGuess(letterSelector.currentLetter());
    }
    else
    {
      puzzle.setGuess((byte)c);
    }
    return puzzle.moveCursor(true);
  }

  /**
   * Submits the typed answer. A wrong answer clears every guess that is not a shown letter:
   * regular rounds pass the turn with a notice, while the bonus round restarts the cursor so the
   * player can keep trying. A right answer pays any pending jackpot and wins the round.
   */
  private void endGuess()
  {
    if (!puzzle.isSolved())
    {
      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 14; j++)
        {
          if (!puzzle.puzzle.flagged[i][j])
          {
            puzzle.guesses[i][j] = 37;
          }
        }
      }

      // nextState 11 shows the notice before the next turn. A solo player with no turns left gets
      // no notice and goes back to state 2.
      if (!finalRound)
      {
        nextState = 11;
        if (soloMode && players[turnIndex].turnsLeft <= 0)
        {
          nextState = 2;
        }
        else
        {
          messageBox.setCaption("");
          messageBox.setText(Localizer.strings[26] + Localizer.strings[3]);
        }
        nextTurn();
        return;
      }
      // Bonus round: the cursor is reset to row 0, column 0, moved forward, and the current board
      // letter is written there.
      puzzle.row = 0;
      puzzle.column = 0;
      puzzle.moveCursor(true);
      puzzle.setGuess(letterSelector.currentLetter());
      return;
    }

    // Solving after the hasJackpot prompt pays jackpot.
    if (solvePrompted)
    {
      players[turnIndex].money += jackpot;
      solvePrompted = false;
    }

    // The player's win goes to state 9, through the board sweep in the bonus round; a computer's
    // win ends the round in state 10.
    if (turnIndex == 0)
    {
      if (!finalRound)
      {
        setState((byte)9);
        return;
      }
      setState((byte)18);
      nextState = 9;
      return;
    }
    setState((byte)10);
  }

  private void showStatus(String msg)
  {
    // Restarting statusTimer gives every new status line a full 2 seconds.
    statusTimer.reset();
    statusText = msg;
    displayReady = false;
    statusTimer.start(2000L);
    needsRedraw = true;
  }

  /* called during paint */
  private void updateTimers()
  {
    // Order matters here: a turn change first, then a nextState move, then the wedge delay, the
    // wheel slide and the animation frames.
    if (nextTurnTimer.hasElapsed())
    {
      nextTurn();
    }

    if (nextStateTimer.hasElapsed())
    {
      setState(nextState);
    }

    // When a wedge message ends, cash and special wedges (19, 22, 23, 24) go to letter choice,
    // while 20 and 21 pass the turn.
    if (delayTimer.hasElapsed())
    {
      switch (state)
      {
        case 19:
        case 22:
        case 23:
        case 24:
          displayReady = false;
          setState((byte)6);
          break;
        case 20:
        case 21:
          displayReady = false;
          nextTurn();
          break;
        default:
          break;
      }
    }

    if (wheelTimer.hasElapsed())
    { //wheel slide animation
      if (state == 3)
      {
        // Sliding in moves 8 pixels every 50 ms from -160. At 0, the player's meter starts, or a
        // computer spins in state 4.
        if ((slideOffset += 8) < 0)
        {
          wheelTimer.start(50L);
        }
        else
        {
          slideOffset = 0;
          if (turnIndex == 0)
          {
            powerMeter.start();
          }
          else
          {
            setState((byte)4);
          }
        }
      }
      else if ((slideOffset -= 8) > -160)
      {
        // In any other state the wheel slides back out to -160, clearing the lower screen at each
        // step.
        wheelTimer.start(50L);
        clearBottom = true;
      }
      else
      {
        slideOffset = -160;
      }
      wheel.dirty = true;
    }

    if (frameTimer.hasElapsed())
    {
      // These states blink the highlight at 50 ms per frame.
      if (state == 2 || state == 6 || state == 13 || state == 8)
      {
        blinkFrame++;
        frameTimer.start(50L);
        return;
      }
      if (state == 17)
      {
        // bonusSweep has 9 frames at 80 ms, about 0.7 s, then the bonus letters of state 12 begin.
        if (++triangleStep == bonusSweep.length)
        {
          setState((byte)12);
          return;
        }
        frameTimer.start(80L);
        needsRedraw = true;
        return;
      }
      if (state == 18)
      {
        // boardSweep has 11 frames at 70 ms before moving to nextState. Callers set nextState just
        // after setState(18), which is in time because the first frame waits 200 ms.
        if (++triangleStep == boardSweep.length)
        {
          setState(nextState);
          return;
        }
        frameTimer.start(70L);
        needsRedraw = true;
      }
    }
  }

  /**
   * Finishes name entry once nameSavedTimer expires: it stores the name and picks the next setup
   * screen from app.step and players[0].active. It returns true so paint stops for that frame.
   */
  private boolean checkNameSaved()
  {
    if (nameSavedTimer.hasElapsed())
    {
      //read the entered name from the board
      players[0].playerName = "";
      // Cells 3 to 10 of row 2 hold the name. Anything outside A to Z becomes a space, and trim
      // removes the outer spaces. Example: B, O, B and five blanks give "BOB".
      for (int j = 3; j < 11; j++)
      {
        char ch;
        if ((ch = (char)puzzle.guesses[2][j]) >= 'A' && ch <= 'Z')
        {
          players[0].playerName += (char)puzzle.guesses[2][j];
        }
        else
        {
          players[0].playerName += ' ';
        }
      }

      players[0].playerName = players[0].playerName.trim();

      setState((byte)16);
      // The next setup screen is 12 when app.step is 12, otherwise 16 for an active player,
      // otherwise 1 when app.step is 1; failing all of these, the setup screen receives a confirm
      // key.
      if (app.step == 12)
      {
        WoFApp.gameCanvas.setupScreen.setScreen((byte)12);
      }
      else if (players[0].active)
      {
        WoFApp.gameCanvas.setupScreen.setScreen((byte)16);
      }
      else if (app.step == 1)
      {
        WoFApp.gameCanvas.setupScreen.setScreen((byte)1);
      }
      else
      {
        WoFApp.gameCanvas.setupScreen.handleKey(-5);
      }
      return true;
    }
    if (nameRejectedTimer.hasElapsed())
    {
      needsRedraw = true;
    }
    return false;
  }

  /**
   * Resolves a computer's mystery wedge choice when mysteryTimer expires. It returns true, ending
   * that paint frame, even when no offer was pending.
   */
  private boolean checkMysteryChoice()
  {
    if (mysteryTimer.hasElapsed())
    { //computer's mystery wedge choice
      if (bonusOffered)
      {
        bonusOffered = false;
        // A computer's choice 0 takes matchCount * 1000 and moves on after 2 seconds. Choice 1
        // bankrupts when randomIndex(2) is 1 and otherwise gives the mystery prize.
        if (bonusChoice == 0)
        {
          players[turnIndex].money += matchCount * 1000;
          nextStateTimer.start(2000L);
        }
        else if (FixedMath.randomIndex(2) == 1)
        {
          players[turnIndex].money = 0;
          app.audio.play((byte)7);
          messageBox.setCaption(Localizer.strings[67]);
          messageBox.setText(Localizer.strings[66]);
        }
        else
        {
          players[turnIndex].hasMysteryPrize = true;
          messageBox.setText(Localizer.strings[63]);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Parses a pack from data starting at offset, then advances app.readOffset by the bytes the
   * parser consumed, so the next call starts after this pack. Example: if parsePack reads 400
   * bytes, readOffset grows by 400.
   */
  public final SlotGroup readPack(byte[] data, int offset, boolean playOnce)
  {
    SlotGroup slotGroup = parsePack(new ByteArrayInputStream(data, offset, data.length - offset), playOnce);
    app.readOffset += app.bytesRead;
    return slotGroup;
  }

  /**
   * Reads "cat" and "gmd" attributes until four puzzles have been read
   */
  public final SlotGroup parsePack(InputStream stream, boolean playOnce)
  {
    // In parseState 0, the attribute name collects in temp, with whitespace and '=' skipped. An
    // opening quote switches to 1, where bytes go into the buffer for that name until the closing
    // quote; values of other names are dropped.
    Puzzle[] puzzles = new Puzzle[4];
    int parseState = 0;
    StringBuffer temp = new StringBuffer();
    int tempLen = 0;
    int puzzleCount = 0;
    // A value longer than its buffer, 59 bytes for gmd or 64 for cat, throws an index exception,
    // which the catch turns into null.
    byte[] gmdBuffer = new byte[59];
    byte[] catBuffer = new byte[64];
    app.bytesRead = 0;

    try
    {
      int ch;
      while ((ch = stream.read()) != -1)
      {
        // Counts every byte read; readPack adds the total to readOffset.
        app.bytesRead++;
        if (parseState == 0)
        {
          if (!isWhitespace(ch) && ch != '=')
          {
            if (ch != '\"')
            {
              temp.append((char)ch);
              continue;
            }
            //value begins
            parseState = 1;
            tempLen = 0;
          }
          continue;
        }

        // A closing quote ends the value. A gmd value completes a puzzle made from it and the
        // latest cat value.
        if (ch == '\"')
        {
          if (temp.toString().compareTo("gmd") == 0)
          {
            puzzles[puzzleCount++] = new Puzzle(catBuffer, gmdBuffer);

            // Only catBuffer is zeroed between puzzles; the next value overwrites gmdBuffer from
            // index 0.
            for (int i = 0; i < catBuffer.length; i++)
            {
              catBuffer[i] = 0;
            }

            if (puzzleCount == 4)
            {
              // retries is kept below bracketLimits[0] before being used as the id: with a limit
              // of 50 and retries at 53, 53 % 50 gives 3.
              if (WoFApp.retries >= WoFApp.bracketLimits[0])
              {
                WoFApp.retries %= WoFApp.bracketLimits[0];
              }
              System.out.println("new game " + WoFApp.retries);
              // When playOnce is true, both ids are -1 and retries is left untouched.
              return new SlotGroup(playOnce ? -1 : 0, playOnce ? -1 : WoFApp.retries++, puzzles);
            }
          }
          parseState = 0; //back to reading the attribute name
          temp.setLength(0);
          tempLen = 0;
          continue;
        }

        if (temp.toString().compareTo("cat") == 0)
        {
          catBuffer[tempLen++] = (byte)ch;
          continue;
        }
        if (temp.toString().compareTo("gmd") == 0)
        {
          gmdBuffer[tempLen++] = (byte)ch;
        }
      }
      // The stream ended before four puzzles were complete.
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Tab, line feed, carriage return and space count as whitespace.
   */
  public static final boolean isWhitespace(int ch)
  {
    switch (ch)
    {
      case 9:
      case 10:
      case 13:
      case 32:
        return true;
      default:
        return false;
    }
  }

  /**
   * Rounds 1 to 10 map to texts 69 to 78; any other value gives an empty string.
   */
  private String describeRound(int roundIndex)
  {
    switch (roundIndex)
    {
      case 1:
        return Localizer.strings[69];
      case 2:
        return Localizer.strings[70];
      case 3:
        return Localizer.strings[71];
      case 4:
        return Localizer.strings[72];
      case 5:
        return Localizer.strings[73];
      case 6:
        return Localizer.strings[74];
      case 7:
        return Localizer.strings[75];
      case 8:
        return Localizer.strings[76];
      case 9:
        return Localizer.strings[77];
      case 10:
        return Localizer.strings[78];
      default:
        return "";
    }
  }

  /**
   * Picks looks for both opponents by drawing again until the values differ. Each opponent's hair,
   * skin and clothes differ from the player's, and the second opponent's also differ from the
   * first's.
   */
  private void pickOpponents()
  {
    int hair1, hair2, skin1, skin2, clothes1, clothes2;

    //values differ from the player's own
    while ((hair1 = FixedMath.randomIndex(3)) == players[0].avatar.hair)
    {
    }

    while ((skin1 = FixedMath.randomIndex(8)) == players[0].avatar.skin)
    {
    }

    while ((clothes1 = FixedMath.randomIndex(3)) == players[0].avatar.clothes)
    {
    }

    //second opponent also differs from the first
    do
    {
      hair2 = FixedMath.randomIndex(3);
    } while (hair1 == hair2 || hair2 == players[0].avatar.hair);

    do
    {
      skin2 = FixedMath.randomIndex(8);
    } while (skin1 == skin2 || skin2 == players[0].avatar.skin);

    do
    {
      clothes2 = FixedMath.randomIndex(3);
    } while (clothes1 == clothes2 || clothes2 == players[0].avatar.clothes);

    // Road trip opponents get min(2, levelNumber / 4) as their first argument: levels 1 to 3 give
    // 0, levels 4 to 7 give 1, and levels 8 to 10 give 2. Other games pass gameType.
    if (gameType == 4)
    {
      players[1] = new ComputerPlayer(Math.min(2, levelNumber / 4), hair1, skin1, clothes1, 1);
      players[2] = new ComputerPlayer(Math.min(2, levelNumber / 4), hair2, skin2, clothes2, 2);
      return;
    }
    players[1] = new ComputerPlayer(gameType, hair1, skin1, clothes1, 1);
    players[2] = new ComputerPlayer(gameType, hair2, skin2, clothes2, 2);
  }

  /**
   * The listed letters are those whose spoken English names start with a vowel sound; they take
   * text 109, and all other letters take text 108.
   */
  private String pickArticle(char letterCode)
  {
    switch (letterCode)
    {
      case 'A':
      case 'E':
      case 'F':
      case 'H':
      case 'I':
      case 'L':
      case 'M':
      case 'N':
      case 'O':
      case 'R':
      case 'S':
      case 'X':
        return Localizer.strings[109];
      default:
        return Localizer.strings[108];
    }
  }

  /**
   * Reads the road trip resource as fields split by line feed or tab, three per stop: name, x and
   * y. Five stops fill one trip row, and then the next trip begins.
   */
  private void loadLevelList()
  { //road trip names and map coordinates
    int rowIndex = 0, colIndex = 0, wordIndex = 0;
    String word = "";
    try
    {
      InputStream fi = getClass().getResourceAsStream("/roadtrip.txt");
      int ch;
      while ((ch = fi.read()) != -1)
      {
        // Every byte other than line feed and tab is kept, so a carriage return stays in the
        // field. The numbers pass through trim; the names do not.
        if (ch != 10 && ch != 9)
        { //not a separator so add the character
          word += (char)ch;
          continue;
        }
        if (wordIndex == 0)
        {
          levelNames[rowIndex][colIndex] = word;
        }
        else if (wordIndex == 1)
        {
          stopPositions[rowIndex][colIndex][0] = Integer.parseInt(word.trim());
        }
        else if (wordIndex == 2)
        {
          // Example: the fields "Town", "12" and "34" store the name Town at 12, 34, and the y
          // field moves on to the next stop.
          stopPositions[rowIndex][colIndex++][1] = Integer.parseInt(word.trim());
        }
        word = "";
        if (++wordIndex > 2)
        {
          wordIndex = 0;
        }
        // After the fifth stop, colIndex becomes 5 and wraps to 0 for the next trip. The last
        // field is stored only if a separator follows it.
        if (colIndex > 4)
        {
          colIndex = 0;
          rowIndex++;
        }
      }
      // A missing resource or a bad number ends in the catch, which leaves the rest of the tables
      // unfilled.
      fi.close();
    }
    catch (Exception e)
    {
    }
  }
}
