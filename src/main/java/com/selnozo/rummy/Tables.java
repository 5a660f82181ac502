/*
 * Activity that lists rummy tables from the bundled tutorial.json in a grid and starts a game when
 * the user taps one. loadTables turns each JSON entry into a TableItem and gives it a point value
 * from GameHelper.chipSteps. When the activity is opened with the point-selection flag, it hides
 * the player-count group, takes the count from the intent and lists only tables whose minimum
 * chips fit the balance. A tap must pass three chip checks: a balance over 200, the table's entry
 * fee, and 140 times the position's chip amount. After that it saves the point value for the
 * player count, tells Dashboard and opens Playing. If any check fails, a dialog offers the Store.
 */
package com.selnozo.rummy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import model.TableItem;

import app.ui.GameHelper;

import app.ui.styles.BaseActivity;

import adapters.TableAdapter;

import utils.Preference;

public class Tables extends BaseActivity implements OnClickListener, OnItemClickListener
{
	ImageView closeButton;
	GridView tableList;
	TableAdapter adapter; 
	int screenHeight,screenWidth;
	Handler handler;
	/**
	 * Untyped list of TableItem; loadTables replaces it, and onItemClick reads it by grid
	 * position.
	 */
	ArrayList tableItems = new ArrayList();
	Random random;
	GameHelper gameState = GameHelper.getInstance();
	private Dialog dialog;
	/**
	 * Read from the "isFromPointSelection" extra in onCreate; it decides whether tables are
	 * filtered by chips.
	 */
	private  boolean fromPointSelection=false;
	RadioGroup playerCountGroup;
	TextView playerText,twoText,threeText,fourText;
	RadioButton radioTwo,radioThree,radioFour;
	/**
	 * Defaults to 2; the radio group or the "players" extra changes it.
	 */
	private int playerCount=2;
	/**
	 * Time of the last accepted tap, in SystemClock.elapsedRealtime milliseconds.
	 */
	private long lastClickTime = 0;
	
	private void showOutOfChipsDialog() {
	    // Any earlier dialog is dismissed and dropped, so at most one is shown.
	    if (outOfChipsDialog != null) {
	        if (outOfChipsDialog.isShowing()) {
	            outOfChipsDialog.dismiss();
	        }
	        outOfChipsDialog = null;
	    }

	    outOfChipsDialog = new Dialog(this, R.style.Theme_Transparent);
	    outOfChipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    outOfChipsDialog.setContentView(R.layout.dialog);
	    // Not cancelable, so back and outside taps do nothing; only the cross or Buy Now closes
	    // it.
	    outOfChipsDialog.setCancelable(false);

	    TextView title = outOfChipsDialog.findViewById(R.id.tvtitle);
	    ImageView cross = outOfChipsDialog.findViewById(R.id.close);
	    TextView message = outOfChipsDialog.findViewById(R.id.tvmessage);
	    Button button = outOfChipsDialog.findViewById(R.id.button1);
	    Button secondButton = outOfChipsDialog.findViewById(R.id.button2);

	    cross.setVisibility(View.VISIBLE);
	    title.setText("Out Of Chips");
	    title.setTypeface(gameState.typeface);
	    message.setText("You don't have enough chips! Buy Now..!");
	    message.setTypeface(gameState.typeface);
	    button.setText("Buy Now");
	    button.setTypeface(gameState.typeface);
	    button.setBackgroundResource(R.drawable.yesbtn);
	    // Only the Buy Now button is offered.
	    secondButton.setVisibility(View.GONE);

	    button.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            SoundManager.playButtonClick();
	            Intent i = new Intent(Tables.this, Store.class);
	            startActivity(i);
	            overridePendingTransition(R.anim.openfromright, 0);

	            // The Store is started before the dialog is dismissed.
	            if (outOfChipsDialog.isShowing()) {
	                outOfChipsDialog.dismiss();
	            }
	        }
	    });

	    cross.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            SoundManager.playButtonClick();
	            if (outOfChipsDialog.isShowing()) {
	                outOfChipsDialog.dismiss();
	            }
	        }
	    });

	    // Only prepares the window while the activity is alive; show() still runs either way.
	    if (!isFinishing()) {
	        makeDialogImmersive(outOfChipsDialog);
	    }
	    outOfChipsDialog.show();
	}
	
	private void initViews(){
		twoText = findViewById(R.id.twotext);
		threeText = findViewById(R.id.threetext);
		fourText = findViewById(R.id.fourtext);
		playerText = findViewById(R.id.playertext);
		playerCountGroup = findViewById(R.id.radiogroup2);
		TextView title = findViewById(R.id.title);
		title.setTypeface(gameState.typeface);
		radioTwo = findViewById(R.id.radiotwo);
		radioThree = findViewById(R.id.radiothree);
		radioFour = findViewById(R.id.radiofour);
		playerText.setTypeface(gameState.typeface);
		twoText.setTypeface(gameState.typeface);
		threeText.setTypeface(gameState.typeface);
		fourText.setTypeface(gameState.typeface);
		playerCountGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SoundManager.playButtonClick();
				// Checked ids are matched against the three buttons; any other id leaves
				// playerCount as it was.
				if(checkedId == radioTwo.getId()){
					playerCount=2;
				}else if(checkedId == radioThree.getId()){
					playerCount=3;
				}else if(checkedId == radioFour.getId()){
					playerCount=4;
				}
			}
		});
	}
	/**
	 * Scales a 20 px gap from a 720 px reference, e.g. screenHeight 1080 gives 30; integer division
	 * truncates.
	 */
	private int getVerticalSpacing(){
		return (20*screenHeight)/720;
	}

	/**
	 * Maps a grid position to a chip amount: positions 0 to 11 give fixed values, for example 3
	 * gives 250, and any other position gives 0.
	 */
	private int getChipAmount(int gamePos) {
	        if (gamePos == 0) {
	            return 10;
	        }
	        if (gamePos == 1) {
	            return 50;
	        } else if (gamePos == 2) {
	            return 100;
	        }else if (gamePos == 3) {
	            return 250;
	        }else if (gamePos == 4) {
	            return 500;
	        }else if (gamePos == 5) {
	            return 1000;
	        }else if (gamePos == 6) {
	            return 2500;
	        }else if (gamePos == 7) {
	            return 5000;
	        }else if (gamePos == 8) {
	            return 7500;
	        }else if (gamePos == 9) {
	            return 10000;
	        }else if (gamePos == 10) {
	            return 12500;
	        }else if (gamePos == 11) {
	            return 15000;
	        }
	    return 0;
	}
	
	private int getHorizontalSpacing(){
		// Scales a 20 px gap from a 1280 px reference; for example, width 1920 gives 30.
		return (20*screenWidth)/1280;
	}
	
	// Copies the activity's system UI flags to the dialog without letting it take focus first
	private void makeDialogImmersive(Dialog dialog) {
    Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.getWindow().getDecorView().setSystemUiVisibility(Tables.this.getWindow().getDecorView().getSystemUiVisibility());
    // Focusability comes back once the UI flags are copied, so the dialog can take key input
    // again.
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	private void initHandler()
	{
		handler = new Handler(new Handler.Callback()
		{

		@Override
		public boolean handleMessage(Message msg)
			{
				// Only message 1005 reloads the tables. Returning false lets the Handler's own
				// handleMessage run too.
				if(msg.what == 1005){
					try{
					loadTables();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			return false;
			}
		});
	}
private Dialog outOfChipsDialog;
protected void loadTables() {
    tableItems = new ArrayList();

    try {
        String json = readTutorialJson();
        JSONObject jsonObj = new JSONObject(json);
        // Expects a top-level "data" array with one object per table.
        JSONArray array = jsonObj.getJSONArray("data");

        // If the array is empty, no adapter is set and the grid keeps what it had.
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                TableItem item = new TableItem(array.getJSONObject(i));

                if (fromPointSelection) {
					// chipSteps is indexed by the JSON position i, so it needs at least as many
					// entries as the array; a shorter array throws, and the catch below drops the
					// rest of the load.
					item.setPointValue(gameState.chipSteps[i]);
                    // Filtered mode lists only tables the current balance can enter.
                    if (item.getMinChips() <= Preference.getChips()) {
                        tableItems.add(item);
                    }
                } else {
					item.setPointValue(gameState.chipSteps[i]);
                    tableItems.add(item);
                }
            }

            adapter = new TableAdapter(Tables.this, R.layout.entrypointtable, tableItems);
            tableList.setAdapter(adapter);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}
private String readTutorialJson() {
    String json = null;
    try {
        InputStream is = getAssets().open("tutorial.json");
        // Sizes the buffer from available() and fills it with a single read.
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        json = new String(buffer, StandardCharsets.UTF_8);
    } catch (IOException ex) {
        ex.printStackTrace();
        // Returns null on a read error; loadTables then fails while parsing.
        return null;
    }
    return json;
}

	@Override
	public void onClick(View v) {
		if(v == closeButton){
			// Finishes first; the close animation and the click sound follow.
			finish();
			overridePendingTransition(0, R.anim.closefromright);	
			SoundManager.playButtonClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatetable);
		random = new Random();
		// Screen size must be known before the grid spacing is worked out.
		screenHeight = gameState.screenHeight;
		screenWidth = gameState.screenWidth;
		initHandler();
		tableList = findViewById(R.id.activitytablelist);
		tableList.setOnItemClickListener(this);
		tableList.setVerticalSpacing(getVerticalSpacing());
		tableList.setHorizontalSpacing(getHorizontalSpacing());
		closeButton = findViewById(R.id.closebtn);
		closeButton.setOnClickListener(this);
		fromPointSelection=getIntent().getBooleanExtra("isFromPointSelection",false);
			if(fromPointSelection)
			{
				findViewById(R.id.group).setVisibility(View.GONE);
				if (getIntent().getExtras() != null){
					// A missing "players" key gives 0 from getInt, and no branch in onItemClick
					// handles 0.
					playerCount=getIntent().getExtras().getInt("players");
				}
			}
			// Must run after fromPointSelection is read, since loadTables filters on it.
			loadTables();
			initViews();
		
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	    try {
	        // Both dialogs are cancelled so no dialog window outlives the activity.
	        if (dialog != null && dialog.isShowing()) {
	            dialog.cancel();
	            dialog = null;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    try {
	        if (outOfChipsDialog != null && outOfChipsDialog.isShowing()) {
	            outOfChipsDialog.cancel();
	            outOfChipsDialog = null;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// Ignore taps that come within one second of the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
      		return;
    	}
		lastClickTime = SystemClock.elapsedRealtime();
		SoundManager.playButtonClick();
		// The balance must be over 200 before the table's own fee is checked.
		if(Preference.getChips() > 200){
		   if(Preference.getChips() >= ((TableItem)tableItems.get(pos)).getEntryFee()){
				GameHelper.tablePointValue = getChipAmount(pos);
				GameHelper.tableIndex = pos;
				// Needs 140 times the chip amount; for example, position 2 gives 100, so 14000
				// chips are needed.
				long chip=(GameHelper.tablePointValue)*140;
			   	if (Preference.getChips()>= chip){
					// Saves the table's point value under the chosen count; a count other than 2,
					// 3 or 4 saves nothing.
					if(playerCount==2){
						Preference.setTwoPlayerPoint(((TableItem)tableItems.get(pos)).getPointValue());
					}else if(playerCount==3){
						Preference.setThreePlayerPoint(((TableItem)tableItems.get(pos)).getPointValue());
					}else if(playerCount==4){
						Preference.setFourPlayerPoint(((TableItem)tableItems.get(pos)).getPointValue());
					}
					// Dashboard gets message 9865 with the player count in arg1, but only if its
					// handler exists.
					if(Dashboard.mainHandler != null){
						Message msg = new Message();
						msg.what=9865;
						msg.arg1 = playerCount;
						Dashboard.mainHandler.sendMessage(msg); 
					}
					// Playing receives the count as the "player" extra, and this screen finishes
					// so back does not return to it.
					Intent intent = new Intent(getApplicationContext(),Playing.class);
					intent.putExtra("player", playerCount);
					startActivity(intent);
							finish();
				}else{
				showOutOfChipsDialog();	
			}
		}else{
			showOutOfChipsDialog();
		 }

		}else{
			showOutOfChipsDialog();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Stores this activity in the shared GameHelper before super.onResume, for code that reads
		// gameState.context or gameState.activity.
		gameState.context = this;
		gameState.activity = this;
		super.onResume();
	}
  
   @Override
  	public void onStart()
  	{
		super.onStart();
  	}
   
   @Override
   public void onStop()
   {
   	super.onStop();
   }
}
