/*
 * Runs one cage-based sudoku puzzle screen. It rebuilds the puzzle from JSON in the launching
 * intent, loads saved progress through UserData, and wires the grid view, the nine digit buttons
 * and the toolbar buttons to the Game object. A cell tap sets currR/currC, or a group of positions
 * in multiple mode. loadButtons then mirrors the cells' digits onto the buttons, and
 * loadCombinations shows the cage's combinations or a cage sum; a digit tap writes back through
 * the grid view and checks for completion. A one-second Timer counts elapsedTime and posts to
 * mHandler to redraw the clock, and onPause writes time, daily status and game back to storage.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends LocalizationActivity {

    /**
     * Each digit button carries one of these three tags, and the click handler reads it to decide
     * the next state. Selected goes to not selected; partly selected and not selected both go to
     * selected.
     */
    private String TAG_SELECTED = "selected";
    private String TAG_PARTLY_SELECTED = "partly_selected";
    private String TAG_NOT_SELECTED = "not_selected";
    Button b1, b2, b3, b4, b5, b6, b7, b8, b9;
    GameGridView gameGridView;
    ImageButton buttonUndo, buttonRestart, buttonEdit, buttonHint, buttonBack, buttonSettings;
    Button[] buttons;
    TextView textViewTitle, textViewTime, textViewCheckErrors, textViewSumTitle, textViewSum;
    Typeface tf;
    Game game;
    Puzzle puzzle;
    private int levelIndex;
    /**
     * -1 in both means no cell is chosen: loadButtons then disables the digits and
     * loadCombinations hides the list.
     */
    int currR = -1, currC = -1;
    String currStringValue;
    private Timer timer;
    private boolean isNoAds;
    /**
     * Seconds played, incremented on the timer thread. It starts at -1 so that the timer's first
     * immediate tick shows 00:00.
     */
    private int elapsedTime = -1;
    /**
     * The timer task is never paused; it only adds to elapsedTime while this flag is true, so
     * clearing it freezes the clock.
     */
    private boolean isTimerRunning;
    /**
     * Counts buttons in the selected or partly selected state. updateEditButton chooses its icon
     * from this number, and defaultButtons only restyles when it is above zero.
     */
    int numOfSelectedButtons = 0;
    /**
     * Number of cells in the current group. A digit whose count in multipleCellsValues equals this
     * is present in every grouped cell.
     */
    int multipleCellsNum;
    /**
     * Row/column pairs of the grouped cells, in tap order; the first pair is the cell that was
     * chosen before multiple mode began.
     */
    ArrayList<int[]> multipleCellsPositions;
    boolean isMultipleCells, isMultipleSelection;
    /**
     * Per-digit counters: index d-1 holds how many grouped cells contain digit d.
     */
    int[] multipleCellsValues;
    private DialogCheckErrors dialogCheckErrors;
    LinearLayout layoutCheckErrors;
    ArrayList<Integer> errorsPositions;
    Date currDailyDate;
    boolean isSound;
    boolean isTimer;
    boolean isNightMode;
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Tells the rewarded-ad callback what to grant: error highlighting when true, one extra hint
     * when false.
     */
    private boolean checkErrorsAfterAd;
    RecyclerView recyclerViewCombinations;
    CombinationsAdapter combinationsAdapter;
    Combinations combinationsCage;
    boolean isRTL;
    private DialogRestart dialogRestart;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullScreen(this);
        setContentView(R.layout.activity_game);
        // Reports success by default; the interstitial listener in initAds switches the result to
        // RESULT_CANCELED once an ad opens.
        setResult(RESULT_OK);
        isNightMode = UserData.isNightMode(this);
        tf = Util.getMainTypeface(this);
        puzzle = new Gson().fromJson(getIntent().getStringExtra(Util.INTENT_PUZZLE), Puzzle.class);
        levelIndex = getIntent().getIntExtra(Util.INTENT_LEVEL_INDEX, -1);
        currDailyDate = new Gson().fromJson(getIntent().getStringExtra(Util.INTENT_DAILY_DATE), Date.class);
        isRTL = getResources().getBoolean(R.bool.is_right_to_left);
        initAds();
        initUI();
        // Order matters: initGame needs the views found by initUI, and initButtons calls
        // loadButtons, which reads the game created in initGame.
        initGame();
        initButtons();
        initCombinationsLayout();
        updateUndoButton();

        // Opening an already solved game goes straight to onDone, which locks the board and stops
        // the timer.
        if (game.isDone())
            onDone();

        dialogCheckErrors = new DialogCheckErrors(this);
        dialogCheckErrors.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing errors costs one hint. With none left, the rewarded ad is offered
                // instead, and its callback highlights the positions that were found when the
                // dialog opened.
                if (game.getHintNum() == 0) {
                    checkErrorsAfterAd = true;
                    showRewardedAd();
                } else {
                    game.reduceHint();
                    gameGridView.setErrorsPositions(errorsPositions);
                    updateHintButton();
                }
                dialogCheckErrors.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The game is saved as it is: one without moves keeps nothing and daily status 0, as
        // restart does. Daily status is done when solved and started while in progress, and the
        // elapsed time is stored with it.
        isTimerRunning = false;
        int dailyStatus = game.isNoMoves() ? 0 : game.isDone() ? UserData.DAILY_STATUS_DONE : UserData.DAILY_STATUS_STARTED;
        UserData.setPuzzlesDailyStatus(this, levelIndex, currDailyDate, dailyStatus);
        game.setTime(elapsedTime);
        UserData.saveGame(this, game);
    }

    /**
     * The timer task keeps running in the background, so resuming only lets it count again.
     * Settings are reloaded because SettingsActivity may have changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isTimerRunning) {
            isTimerRunning = true;
        }
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer's background thread, so it no longer ticks or posts to
        // mHandler after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    private void initUI() {
        gameGridView = findViewById(R.id.GameActivityGameGridView);

        b1 = findViewById(R.id.GameActivityButton1);
        b2 = findViewById(R.id.GameActivityButton2);
        b3 = findViewById(R.id.GameActivityButton3);
        b4 = findViewById(R.id.GameActivityButton4);
        b5 = findViewById(R.id.GameActivityButton5);
        b6 = findViewById(R.id.GameActivityButton6);
        b7 = findViewById(R.id.GameActivityButton7);
        b8 = findViewById(R.id.GameActivityButton8);
        b9 = findViewById(R.id.GameActivityButton9);

        buttonEdit = findViewById(R.id.GameActivityImageButtonEdit);
        buttonHint = findViewById(R.id.GameActivityImageButtonHint);
        buttonUndo = findViewById(R.id.GameActivityImageButtonUndo);
        buttonBack = findViewById(R.id.GameActivityImageButtonBack);
        buttonRestart = findViewById(R.id.GameActivityImageButtonRestart);
        buttonSettings = findViewById(R.id.GameActivityImageButtonSettings);

        textViewTitle = findViewById(R.id.GameActivityTextViewTitle);
        textViewSum = findViewById(R.id.GameActivityTextViewSum);
        textViewSumTitle = findViewById(R.id.GameActivityTextViewSumTitle);
        recyclerViewCombinations = findViewById(R.id.GameActivityLayoutCombinationsRecyclerView);
        layoutCheckErrors = findViewById(R.id.GameActivityLayoutCheckErrors);
        textViewTime = findViewById(R.id.GameActivityTextViewTime);
        textViewCheckErrors = findViewById(R.id.GameActivityTextViewCheckErrors);

        textViewTitle.setText(getIntent().getStringExtra(Util.INTENT_TITLE));
        textViewTitle.setTypeface(tf);
        textViewTime.setTypeface(tf);
        textViewCheckErrors.setTypeface(tf);
        textViewSum.setTypeface(tf);
        textViewSumTitle.setTypeface(tf);

        // Index i holds the button for digit i+1; loadButtons and the per-digit counters rely on
        // this mapping.
        buttons = new Button[]{b1, b2, b3, b4, b5, b6, b7, b8, b9};

        for (Button b : buttons) {
            b.setTypeface(tf);
            b.setTag(TAG_NOT_SELECTED);
            setClickListenerButton(b);
        }

        loadSettings();
    }

    private void initGame() {
        // UserData.loadGame gives back saved progress for this puzzle, and its stored time seeds
        // the clock.
        game = UserData.loadGame(this, puzzle);
        elapsedTime = game.getTime();
        textViewTime.setText(formatIntoMMSS(elapsedTime));
        updateHintButton();
        gameGridView.setGame(game);
        gameGridView.setCellClickListener(new GameGridView.CellClickListener() {
            @Override
            public void onCellClick(int r, int c, boolean isMultiple) {
                // On the first multi-tap, the previously chosen cell and the new one form a group
                // of two. For example, choosing (0,0) and then multi-tapping (0,1) gives positions
                // [(0,0),(0,1)] and multipleCellsNum 2; each later multi-tap appends one cell.
                if (isMultiple) {
                    if (!isMultipleCells) {
                        multipleCellsNum = 2;
                        multipleCellsValues = new int[game.getSize()];
                        multipleCellsPositions = new ArrayList<>();
                        multipleCellsPositions.add(new int[]{currR, currC});
                        addCellValuesOnMultipleCells(currR, currC);
                        multipleCellsPositions.add(new int[]{r, c});
                        addCellValuesOnMultipleCells(r, c);
                    } else {
                        multipleCellsNum++;
                        multipleCellsPositions.add(new int[]{r, c});
                        addCellValuesOnMultipleCells(r, c);
                    }
                }
                // A plain tap sets isMultipleCells to false, which ends any group; the next
                // multi-tap then starts a fresh one.
                currR = r;
                currC = c;
                isMultipleCells = isMultiple;
                loadButtons();
                loadCombinations();
            }
        });

        // A solved game gets no timer, so elapsedTime stays at its saved value.
        if (!game.isDone())
            startTimer();
    }

    private void initButtons() {
        loadButtons();

        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo goes through game and grid view, then reloads the buttons, because the
                // chosen cell's digits may have changed.
                gameUndo();
                updateUndoButton();
            }
        });

        buttonHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no hints left, a tap offers the rewarded ad, whose reward adds a hint.
                // Otherwise a confirmation dialog spends one hint through gameHint.
                if (game.getHintNum() == 0) {
                    checkErrorsAfterAd = false;
                    showRewardedAd();
                } else {
                    final DialogUseHint dialogUseHint = new DialogUseHint(GameActivity.this);
                    dialogUseHint.setOnUseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gameHint();
                            dialogUseHint.dismiss();
                        }
                    });
                    dialogUseHint.show();
                }
            }
        });

        buttonRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once and reused; the isShowing check stops a second tap from
                // stacking another show.
                if (dialogRestart == null) {
                    dialogRestart = new DialogRestart(GameActivity.this);
                    dialogRestart.setOnRestartClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gameRestart();
                            dialogRestart.dismiss();
                        }
                    });
                }
                if (!dialogRestart.isShowing())
                    dialogRestart.show();
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GameActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In group mode the button always erases every grouped cell. In single mode it
                // erases only when two or more digits are set; with exactly one digit it calls
                // setSmallMode(false) on that cell and redraws it.
                if (isMultipleCells) {
                    gameGridView.clearGroup(multipleCellsPositions);
                    defaultButtons();
                    updateEditButton();
                } else {
                    if (numOfSelectedButtons > 1) {
                        gameGridView.clear();
                        defaultButtons();
                        updateEditButton();
                    } else if (numOfSelectedButtons == 1) {
                        game.setSmallMode(currR, currC, false);
                        gameGridView.update(currR, currC);
                    }
                }
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layoutCheckErrors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors are recomputed each time the dialog opens. Type 1 reports none; type 2
                // carries the number of wrong cells.
                if (dialogCheckErrors.isShowing())
                    return;
                errorsPositions = game.checkErrors();
                if (errorsPositions.size() == 0)
                    dialogCheckErrors.setType(1, 0);
                else
                    dialogCheckErrors.setType(2, errorsPositions.size());
                dialogCheckErrors.show();
            }
        });
    }

    private void initCombinationsLayout() {
        combinationsAdapter = new CombinationsAdapter(this);
        recyclerViewCombinations.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCombinations.setAdapter(combinationsAdapter);
        combinationsAdapter.setCombinationItemClickListener(new CombinationItemClick() {
            @Override
            public void onCombinationItemClick(View view, int position) {
                Combinations.Combination combination = combinationsCage.getCombination(position);
                // The bad flag lives on the Combination, so onBindViewHolder can restore the
                // dimmed look when the row is rebound.
                if (combination.isBad()) {
                    combination.setBad(false);
                    view.setAlpha(1);
                    view.setBackgroundResource(R.drawable.background_combination_item);
                } else {
                    combination.setBad(true);
                    view.setAlpha(0.3f);
                    view.setBackground(null);
                }
            }
        });
    }

    private void updateUndoButton() {
        // Undo is only usable while the game has moves to revert.
        if (game.isNoMoves()) {
            buttonUndo.setAlpha(0.3f);
            buttonUndo.setEnabled(false);
        } else {
            buttonUndo.setAlpha(1f);
            buttonUndo.setEnabled(true);
        }
    }

    private void updateEditButton() {
        // In group mode any selected digit turns the button into an eraser. In single mode, two or
        // more digits give the eraser, exactly one gives the enabled edit icon, and none disables
        // it.
        if (isMultipleCells) {
            if (numOfSelectedButtons >= 1) {
                buttonEdit.setImageResource(R.drawable.ic_eraser);
                buttonEdit.setAlpha(1f);
                buttonEdit.setEnabled(true);
            } else {
                buttonEdit.setImageResource(R.drawable.ic_edit);
                buttonEdit.setAlpha(0.3f);
                buttonEdit.setEnabled(false);
            }
        } else {
            if (numOfSelectedButtons > 1) {
                buttonEdit.setImageResource(R.drawable.ic_eraser);
                buttonEdit.setAlpha(1f);
                buttonEdit.setEnabled(true);
            } else if (numOfSelectedButtons == 1) {
                buttonEdit.setImageResource(R.drawable.ic_edit);
                buttonEdit.setAlpha(1f);
                buttonEdit.setEnabled(true);
            } else {
                buttonEdit.setImageResource(R.drawable.ic_edit);
                buttonEdit.setAlpha(0.3f);
                buttonEdit.setEnabled(false);
            }
        }
    }

    private void updateHintButton() {
        // Maps hint counts 0 to 3 onto icons; any other count leaves the current icon in place.
        switch (game.getHintNum()) {
            case 3:
                buttonHint.setImageResource(R.drawable.ic_hint_3);
                break;
            case 2:
                buttonHint.setImageResource(R.drawable.ic_hint_2);
                break;
            case 1:
                buttonHint.setImageResource(R.drawable.ic_hint_1);
                break;
            case 0:
                buttonHint.setImageResource(R.drawable.ic_hint_0);
                break;
        }
    }

    private void setClickListenerButton(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first digit entered marks the game as started and records a daily attempt;
                // gameHint does the same.
                if (!game.isStarted()) {
                    game.setStarted();
                    UserData.addDailyAttemptedDB(levelIndex, currDailyDate);
                }

                if (view.getTag().toString().equals(TAG_SELECTED)) {
                    setButtonUnSelected(view);
                    numOfSelectedButtons--;
                } else if (view.getTag().toString().equals(TAG_PARTLY_SELECTED)) {
                    setButtonSelected(view);
                } else {
                    setButtonSelected(view);
                    numOfSelectedButtons++;
                }
                updateEditButton();
                if (!isMultipleCells) {
                    // The button's text is the digit passed to the grid view for the chosen cell,
                    // or for every cell in the group.
                    gameGridView.mark(currR, currC, ((TextView) view).getText().toString());
                } else {
                    gameGridView.markGroup(multipleCellsPositions, ((TextView) view).getText().toString());
                }
                // Entering a digit can only make undo available, so the button is refreshed only
                // while it is still disabled.
                if (!buttonUndo.isEnabled())
                    updateUndoButton();
                checkDone();
            }
        });
    }

    private void defaultButtons() {
        // The reset includes text size and colour. It is skipped when nothing is counted as
        // selected, but the counter is still zeroed.
        if (numOfSelectedButtons > 0) {
            for (Button b : buttons) {
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._24sdp));
                b.setBackgroundResource(R.drawable.background_rect_game_surface);
                b.setTag(TAG_NOT_SELECTED);
                b.setTextColor(ContextCompat.getColor(this, R.color.gameButtonTextColor));
            }
        }
        numOfSelectedButtons = 0;
    }

    private void setButtonsEnabled(boolean b) {
        // When enabling, the loop returns after the first getSize() buttons, so only digits up to
        // the puzzle size become usable. For example, size 6 enables buttons 1 to 6. When
        // disabling, all nine buttons are dimmed.
        int size = game.getSize();
        for (Button button : buttons) {
            button.setEnabled(b);
            if (b) {
                button.setAlpha(1);
            } else {
                button.setAlpha(0.3f);
            }
            size--;
            if (size == 0) {
                if (b)
                    return;
            }
        }
    }

    private void setButtonSelected(View v) {
        v.setBackgroundResource(R.drawable.background_rect_coud_burst_border_black_alpha54);
        v.setTag(TAG_SELECTED);
        ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.onSecondary));
    }

    private void setButtonHalfSelected(View v) {
        v.setBackgroundResource(R.drawable.button_half_selected);
        v.setTag(TAG_PARTLY_SELECTED);
        ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.onSecondary));
    }

    private void setButtonUnSelected(View v) {
        v.setBackgroundResource(R.drawable.background_rect_game_surface);
        v.setTag(TAG_NOT_SELECTED);
        ((TextView) v).setTextColor(ContextCompat.getColor(this, R.color.gameButtonTextColor));
    }

    private void loadButtons() {
        // With no cell chosen, the digits are disabled and cleared.
        if (currR == -1 && currC == -1) {
            setButtonsEnabled(false);
            defaultButtons();
            updateEditButton();
            return;
        } else {
            setButtonsEnabled(true);
        }
        // The counters are rebuilt from the stored positions on every load. A digit found in all
        // grouped cells shows as selected, and one found in only some shows as partly selected.
        // For example, in a three-cell group, digit 4 in all three is selected, while digit 7 in
        // one cell is half selected.
        if (isMultipleCells) {
            defaultButtons();
            updateMultipleCellsValues();
            for (int i = 0; i < multipleCellsValues.length; i++) {
                if (multipleCellsValues[i] == multipleCellsNum) {
                    setButtonSelected(buttons[i]);
                    numOfSelectedButtons++;
                } else if (multipleCellsValues[i] >= 1) {
                    setButtonHalfSelected(buttons[i]);
                    numOfSelectedButtons++;
                }
            }
            updateEditButton();
        } else {
            defaultButtons();
            // The cell value is a string of digit characters; null means the cell is empty, and
            // the buttons stay in their default state. For example, "37" selects buttons 3 and 7
            // and gives a count of 2, so the eraser icon appears.
            currStringValue = game.getValueString(currR, currC);
            if (currStringValue == null) {
                updateEditButton();
                return;
            }
            for (int i = 0; i < currStringValue.length(); i++) {
                int ind = Integer.parseInt(String.valueOf(currStringValue.charAt(i)));
                setButtonSelected(buttons[ind - 1]);
                numOfSelectedButtons++;
            }
            updateEditButton();
        }
    }

    private void gameRestart() {
        // Restart clears the selection and group mode, resets game and grid, saves at once, and
        // sets daily status back to 0, as onPause does for a game with no moves.
        currR = -1;
        currC = -1;
        isMultipleCells = false;
        // The time is set to -1 before reset, and elapsedTime is then read back from the game.
        // This matches the field's -1 start, so the next tick shows 00:00.
        game.setTime(-1);
        game.reset();
        gameGridView.reset();
        elapsedTime = game.getTime();
        isTimerRunning = true;
        UserData.saveGame(this, game);
        UserData.setPuzzlesDailyStatus(this, levelIndex, currDailyDate, 0);
        defaultButtons();
        buttonEdit.setImageResource(R.drawable.ic_edit);
        setButtonsEnabled(false);
        updateUndoButton();
        buttonEdit.setAlpha(0.3f);
        buttonEdit.setEnabled(false);
        buttonHint.setAlpha(1f);
        buttonHint.setEnabled(true);
        gameGridView.setEnabled(true);
        updateHintButton();
    }

    private void gameUndo() {
        game.undo();
        gameGridView.undo();
        loadButtons();
    }

    private void gameHint() {
        if (!game.isStarted()) {
            game.setStarted();
            UserData.addDailyAttemptedDB(levelIndex, currDailyDate);
        }

        int hintValue = game.hint();
        // hint() returns a flat cell index, row * size + column. For example, with size 9, index
        // 23 gives row 2 and column 5.
        gameGridView.update(hintValue / game.getSize(), hintValue % game.getSize());
        loadButtons();
        updateUndoButton();
        checkDone();
        updateHintButton();
    }

    private void checkDone() {
        if (game.isDone())
            onDone();
    }

    private void onDone() {
        // The board, the digits and every action button except back and settings are locked.
        // Clearing currR/currC makes the later loadCombinations hide the combinations list.
        isTimerRunning = false;
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        buttonRestart.setEnabled(false);
        buttonRestart.setAlpha(0.3f);
        gameGridView.setEnabled(false);
        gameGridView.done();
        currR = -1;
        currC = -1;
        defaultButtons();
        buttonEdit.setImageResource(R.drawable.ic_edit);
        setButtonsEnabled(false);
        buttonHint.setEnabled(false);
        buttonUndo.setEnabled(false);
        buttonEdit.setEnabled(false);
        buttonHint.setAlpha(0.3f);
        buttonUndo.setAlpha(0.3f);
        buttonEdit.setAlpha(0.3f);
        layoutCheckErrors.setEnabled(false);
        layoutCheckErrors.setAlpha(0.3f);

        // Saving, the daily done record, the done dialog and the interstitial ad are guarded by
        // isFirstDone, so reopening a solved game only locks the board.
        if (game.isFirstDone()) {
            loadCombinations();
            game.setDone();
            game.setTime(elapsedTime);
            UserData.saveGame(this, game);
            UserData.addPuzzleDailyDone(this, levelIndex);
            showDoneDialog();
            showInterstitialAd();
            // The flag passed is true only when the hint count is still 3. The stored time is the
            // elapsedTime written just above.
            UserData.addDailyDoneDB(levelIndex, currDailyDate, game.getHintNum() == 3, game.getTime());
        }
    }

    /**
     * Adds one to the counter of each digit in the cell's value string; empty cells add nothing.
     */
    private void addCellValuesOnMultipleCells(int r, int c) {
        String cellValues = game.getValueString(r, c);
        if (cellValues == null)
            return;
        for (int i = 0; i < cellValues.length(); i++) {
            multipleCellsValues[Integer.parseInt(String.valueOf(cellValues.charAt(i))) - 1]++;
        }
    }

    private void updateMultipleCellsValues() {
        // The nine counters are rebuilt on each call, so repeated loads do not add counts on top
        // of each other.
        multipleCellsValues = new int[9];
        for (int[] position : multipleCellsPositions) {
            addCellValuesOnMultipleCells(position[0], position[1]);
        }
    }

    private void startTimer() {
        isTimerRunning = true;
        // The Timer is created once and reused. Its task starts at once and then repeats every
        // 1000 ms.
        if (timer == null)
            timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isTimerRunning) {
                    elapsedTime++;
                    // TimerTask runs on the Timer's background thread, so the clock text is
                    // updated by a message handled on the main thread.
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }
        }, 0, 1000);
    }

    /**
     * Minutes are not capped at 59. For example, 125 gives "02:05" and 6000 gives "100:00".
     */
    private String formatIntoMMSS(int seconds) {
        int s = seconds % 60;
        int m = seconds / 60;
        String mm_ss = "";
        mm_ss += m < 10 ? "0" + m : "" + m;
        mm_ss += ":";
        mm_ss += s < 10 ? "0" + s : "" + s;
        return mm_ss;
    }

    /**
     * Created during construction, so it is tied to the main thread's looper; each message just
     * redraws elapsedTime.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textViewTime.setText(formatIntoMMSS(elapsedTime));
        }
    };

    /**
     * Called from initUI and again from onResume, so changes made in SettingsActivity take effect
     * when the user returns.
     */
    private void loadSettings() {
        isSound = UserData.isSoundEnabled(getApplicationContext());
        isTimer = UserData.isTimerEnabled(getApplicationContext());
        isMultipleSelection = UserData.isMultipleSelectionEnabled(getApplicationContext());
        isNoAds = UserData.isNoAds(getApplicationContext());

        setSound();
        if (isTimer)
            textViewTime.setVisibility(View.VISIBLE);
        else
            textViewTime.setVisibility(View.INVISIBLE);
        gameGridView.setMultipleSelection(isMultipleSelection);
    }

    private void setSound() {
        if (isSound) {
            buttonSettings.setSoundEffectsEnabled(true);
            buttonHint.setSoundEffectsEnabled(true);
            buttonEdit.setSoundEffectsEnabled(true);
            buttonBack.setSoundEffectsEnabled(true);
            buttonUndo.setSoundEffectsEnabled(true);
            buttonRestart.setSoundEffectsEnabled(true);
            for (Button button : buttons)
                button.setSoundEffectsEnabled(true);
            textViewCheckErrors.setSoundEffectsEnabled(true);
        } else {
            buttonSettings.setSoundEffectsEnabled(false);
            buttonHint.setSoundEffectsEnabled(false);
            buttonEdit.setSoundEffectsEnabled(false);
            buttonBack.setSoundEffectsEnabled(false);
            buttonUndo.setSoundEffectsEnabled(false);
            buttonRestart.setSoundEffectsEnabled(false);
            for (Button button : buttons)
                button.setSoundEffectsEnabled(false);
            textViewCheckErrors.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Both ads are requested at creation so they can be loaded by the time they are needed.
     */
    private void initAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // The caller receives RESULT_CANCELED once an interstitial opens, instead of the
                // RESULT_OK set in onCreate.
                setResult(RESULT_CANCELED);
                super.onAdOpened();
            }
        });
        loadInterstitialAd();

        rewardedAd = new RewardedAd(this, getString(R.string.rewarded_ads_id));
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback();
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * When no ad is loaded yet, the tap only starts a load and grants nothing; the user must tap
     * again later.
     */
    private void showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (checkErrorsAfterAd)
                        gameGridView.setErrorsPositions(errorsPositions);
                    else {
                        game.addHint();
                        updateHintButton();
                    }
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            loadRewardedAd();
        }
    }

    private void showInterstitialAd() {
        // The interstitial appears only when it has finished loading and the user has not turned
        // ads off.
        if (mInterstitialAd.isLoaded() && !isNoAds) {
            mInterstitialAd.show();
        }
    }

    private void showDoneDialog() {
        // The dialog shows the clock text as displayed, the level's title, and the puzzle title
        // from the intent.
        String time = textViewTime.getText().toString();
        DialogPuzzleDone dialog =
                new DialogPuzzleDone(this, time, Level.Levels[levelIndex].getTitle(this), textViewTitle.getText().toString());
        dialog.show();
    }

    /**
     * Counts the selected cells in each cage, using Combinations equality to group them. The sum
     * appears only if every touched cage is fully covered. For example, with cages of 2 and 3
     * cells summing to 7 and 15, selecting all 5 cells shows 22; selecting 4 hides the sum.
     */
    private void loadSumView() {
        ArrayList<Combinations> cages = new ArrayList<>();
        ArrayList<Integer> cellsNum = new ArrayList<>();
        for (int[] nums : multipleCellsPositions) {
            final int r = nums[0];
            final int c = nums[1];
            Combinations current = game.getCageCombinations(r, c);
            int ind = cages.indexOf(current);
            if (ind == -1) {
                cages.add(current);
                cellsNum.add(1);
            } else {
                cellsNum.set(ind, cellsNum.get(ind) + 1);
            }
        }
        int sum = 0;
        for (int i = 0; i < cages.size(); i++) {
            final int num = cellsNum.get(i);
            final Combinations cage = cages.get(i);
            if (cage.getCellsNum() != num) {
                textViewSumTitle.setVisibility(View.INVISIBLE);
                textViewSum.setText("");
                return;
            }
            sum += cage.getSum();
        }
        textViewSumTitle.setVisibility(View.VISIBLE);
        textViewSum.setText(String.valueOf(sum));
    }

    private void loadCombinations() {
        // The sum is hidden first; only loadSumView shows it again, for whole selected cages.
        textViewSumTitle.setVisibility(View.INVISIBLE);
        textViewSum.setText("");
        // Without a chosen cell, the list is hidden and no sum is computed.
        if (currR == -1 || currC == -1) {
            recyclerViewCombinations.setVisibility(View.GONE);
            return;
        }
        // A group inside one cage shows that cage's combinations. A group spanning cages hides the
        // list and falls back to loadSumView.
        if (isMultipleCells) {
            final Combinations currCage = game.getCageCombinations(currR, currC);
            for (int[] nums : multipleCellsPositions) {
                final int r = nums[0];
                final int c = nums[1];
                if (!currCage.equals(game.getCageCombinations(r, c))) {
                    recyclerViewCombinations.setVisibility(View.GONE);
                    loadSumView();
                    return;
                }
            }
            combinationsCage = currCage;
        } else {
            combinationsCage = game.getCageCombinations(currR, currC);
        }
        recyclerViewCombinations.setVisibility(View.VISIBLE);
        // Cages with more than six combinations are laid out in two columns, the rest in one.
        if (combinationsCage.getSize() > 6) {
            recyclerViewCombinations.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerViewCombinations.setLayoutManager(new GridLayoutManager(this, 1));
        }
        combinationsAdapter.notifyDataSetChanged();
    }

    /**
     * Draws one button per combination of combinationsCage, which the activity replaces before
     * calling notifyDataSetChanged.
     */
    private class CombinationsAdapter extends RecyclerView.Adapter<CombinationsAdapter.ViewHolder> {
        Context context;
        CombinationItemClick combinationItemClick;

        CombinationsAdapter(Context c) {
            context = c;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (combinationItemClick != null)
                    combinationItemClick.onCombinationItemClick(view, getAdapterPosition());
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain Buttons built in code, one fixed-height row per combination with a
            // small margin.
            Button btn = new Button(context);
            btn.setTypeface(tf);
            btn.setTextColor(ContextCompat.getColor(context, R.color.gameButtonTextColor));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
            btn.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen._24sdp));
            int margin = (int) getResources().getDimension(R.dimen._1sdp);
            params.setMargins(margin, margin, margin, margin);
            btn.setLayoutParams(params);
            btn.setGravity(Gravity.CENTER);
            btn.setBackgroundResource(R.drawable.background_combination_item);
            // In night mode the state list animator is removed from the row button.
            if (isNightMode) {
                btn.setStateListAnimator(null);
            }
            return new ViewHolder(btn);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(combinationsCage.getCombination(position).getComb());
            // Recycled views may carry another row's look, so alpha, background, text size and
            // sound are reapplied on every bind.
            if (combinationsCage.getCombination(position).isBad()) {
                holder.itemView.setAlpha(0.3f);
                holder.itemView.setBackground(null);
            } else {
                holder.itemView.setAlpha(1f);
                holder.itemView.setBackgroundResource(R.drawable.background_combination_item);
            }
            ((TextView) holder.itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen._14sdp));
            if (isSound)
                holder.itemView.setSoundEffectsEnabled(true);
            else
                holder.itemView.setSoundEffectsEnabled(false);
        }

        @Override
        public int getItemCount() {
            // Before any cell is chosen, no cage is set and the list is empty.
            if (combinationsCage == null)
                return 0;
            return combinationsCage.getSize();
        }

        void setCombinationItemClickListener(CombinationItemClick combinationItemClick) {
            this.combinationItemClick = combinationItemClick;
        }
    }

    /**
     * Lets the activity react to a combination row tap with the view and its adapter position.
     */
    interface CombinationItemClick {
        void onCombinationItemClick(View view, int position);
    }

    /**
     * The incoming configuration is overwritten with the base resources' configuration, except for
     * its uiMode, which is put back before being passed on.
     */
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        if (configuration != null) {
            int uiMode = configuration.uiMode;
            configuration.setTo(getBaseContext().getResources().getConfiguration());
            configuration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(configuration);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
