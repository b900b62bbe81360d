/*
 * Runs a three-step message editor inside one activity. A tab host holds panels for picking a
 * topic line, entering receiver and sender names, and editing the full text, plus a fourth tab
 * that advances to the next step. onCreate binds the views, reads stored drafts from one private
 * preferences file into fields and labels, then wires the listeners; each save button writes
 * through updatePreferenceValue so values come back on the next launch. Opening step three
 * rebuilds the full text from the topic view and the two name fields via updateFinalText, and the
 * send button passes that text to a system share chooser. Tab changes, home and send report
 * analytics events, and onStart and onStop open and close an app-indexing view action on a shared
 * client.
 */
package evnemex.taiwanrainfall;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class Editor extends AppCompatActivity {

    /**
     * Name of the private preferences file that both onCreate's reads and updatePreferenceValue's
     * writes use.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Preference keys. Each save button writes one key, and onCreate reads the same key back with
     * its own default, so renaming a key orphans the value already stored under it.
     */
    static final String TAG_CUSTOM_MSG_1 = "Custom_Msg_1";
    static final String TAG_CUSTOM_MSG_2 = "Custom_Msg_2";
    static final String TAG_CUSTOM_MSG_3 = "Custom_Msg_3";
    static final String TAG_SAVE_RECEIVER = "Save_Receiver";
    static final String TAG_SAVE_SENDER = "Save_Sender";
    static final String TAG_SAVE_FINAL_CUSTOM_1 = "Save_Final_Custom_1";
    static final String TAG_SAVE_FINAL_CUSTOM_2 = "Save_Final_Custom_2";
    static final String TAG_SAVE_FINAL_CUSTOM_3 = "Save_Final_Custom_3";
    TabHost thEditor;
    TabHost.TabSpec tsTab1, tsTab2, tsTab3, tsTab4;

    ImageButton ibHome, ibNoKeyboard;

    /**
     * Canned topic lines from resources. Index 0 seeds both the checked list item and the topic
     * view at start, so the array must not be empty.
     */
    String arrCantText[];
    /**
     * Filled from preferences in onCreate and used only to fill views at start. Later edits live
     * in the views, not in these strings.
     */
    String strCustomeMsg1, strCustomeMsg2, strCustomeMsg3, strSaveSender, strSaveReceiver, strFinalCustom1,
            strFinalCustom2, strFinalCustom3;
    /**
     * Index of the step tab last selected, 0 to 2, kept by the tab change listener so the Next tab
     * knows where to go.
     */
    int intTabSelectNo = 0;

    RelativeLayout rlStep1, rlStep2, rlStep3, rlTextCan, rlTextCustom;
    ListView lvCanText;
    ArrayAdapter<String> aaCanText;
    EditText etMsg1, etMsg2, etMsg3, etSaveSender, etSaveReceiver, etFinalText;
    RadioButton rbTxtCan;
    TextView tvSaveFinal1, tvSaveFinal2, tvSaveFinal3;
    Button btnOkCustom1, btnOkCustom2, btnOkCustom3, btnSaveCustom1, btnSaveCustom2, btnSaveCustom3,
            btnSaveReceiver, btnSaveSender, btnSaveFinalCustom1, btnSaveFinalCustom2, btnSaveFinalCustom3,
            btnLoadFinalCustom1, btnLoadFinalCustom2, btnLoadFinalCustom3,
            btnFinalSend;
    TextView tvTopic;
    /**
     * Built at the end of onCreate, which always runs before onStart connects it; disconnected in
     * onStop.
     */
    private GoogleApiClient client;

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Look up the AdView as a resource and load a request.
        final AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        arrCantText = getResources().getStringArray(R.array.txt_can_group);
        ibHome = (ImageButton) findViewById(R.id.IbHome);
        thEditor = (TabHost) findViewById(R.id.ThEditor);
        // setup() must run before any addTab, because this TabHost is found by id rather than
        // supplied by a tab activity.
        thEditor.setup();
        rlStep1 = (RelativeLayout) findViewById(R.id.RlStep1);
        rlStep2 = (RelativeLayout) findViewById(R.id.RlStep2);
        rlStep3 = (RelativeLayout) findViewById(R.id.RlStep3);
        ibNoKeyboard = (ImageButton) findViewById(R.id.IbNoKeyboard);
        lvCanText = (ListView) findViewById(R.id.LvCanText);
        aaCanText =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrCantText);
        lvCanText.setAdapter(aaCanText);
        // Marks the first canned line, matching the topic that is set from index 0 further down.
        lvCanText.setItemChecked(0, true);
        tvTopic = (TextView) findViewById(R.id.TvTopic);
        rbTxtCan = (RadioButton) findViewById(R.id.RbList);
        rlTextCan = (RelativeLayout) findViewById(R.id.RlTextCan);
        rlTextCustom = (RelativeLayout) findViewById(R.id.RlTextCustom);
        etMsg1 = (EditText) findViewById(R.id.EtMsgCustom1);
        etMsg2 = (EditText) findViewById(R.id.EtMsgCustom2);
        etMsg3 = (EditText) findViewById(R.id.EtMsgCustom3);
        btnOkCustom1 = (Button) findViewById(R.id.BtnOkCustom1);
        btnOkCustom2 = (Button) findViewById(R.id.BtnOkCustom2);
        btnOkCustom3 = (Button) findViewById(R.id.BtnOkCustom3);
        btnSaveCustom1 = (Button) findViewById(R.id.BtnSaveCustom1);
        btnSaveCustom2 = (Button) findViewById(R.id.BtnSaveCustom2);
        btnSaveCustom3 = (Button) findViewById(R.id.BtnSaveCustom3);
        // The file name and keys must match those used by updatePreferenceValue, or saved values
        // will not be read back here.
        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing keys fall back to numbered placeholder text, so a first launch shows
        // placeholders rather than empty fields.
        strCustomeMsg1 =
                settings.getString(TAG_CUSTOM_MSG_1, "自訂訊息1");
        strCustomeMsg2 =
                settings.getString(TAG_CUSTOM_MSG_2, "自訂訊息2");
        strCustomeMsg3 =
                settings.getString(TAG_CUSTOM_MSG_3, "自訂訊息3");
        etSaveReceiver = (EditText) findViewById(R.id.EtReceiver);
        etSaveSender = (EditText) findViewById(R.id.EtSender);
        btnSaveReceiver = (Button) findViewById(R.id.BtnSaveReceiver);
        btnSaveSender = (Button) findViewById(R.id.BtnSaveSender);
        // Names default to empty, which updateFinalText treats as absent and leaves out.
        strSaveReceiver =
                settings.getString(TAG_SAVE_RECEIVER, "");
        strSaveSender =
                settings.getString(TAG_SAVE_SENDER, "");
        etFinalText = (EditText) findViewById(R.id.EtFinalText);
        btnSaveFinalCustom1 = (Button) findViewById(R.id.BtnSave1);
        btnSaveFinalCustom2 = (Button) findViewById(R.id.BtnSave2);
        btnSaveFinalCustom3 = (Button) findViewById(R.id.BtnSave3);
        btnLoadFinalCustom1 = (Button) findViewById(R.id.BtnLoad1);
        btnLoadFinalCustom2 = (Button) findViewById(R.id.BtnLoad2);
        btnLoadFinalCustom3 = (Button) findViewById(R.id.BtnLoad3);
        // The three history slots also fall back to numbered placeholders; these end up in the
        // labels that the load buttons read.
        strFinalCustom1 =
                settings.getString(TAG_SAVE_FINAL_CUSTOM_1, "儲存訊息1");
        strFinalCustom2 =
                settings.getString(TAG_SAVE_FINAL_CUSTOM_2, "儲存訊息2");
        strFinalCustom3 =
                settings.getString(TAG_SAVE_FINAL_CUSTOM_3, "儲存訊息3");
        tvSaveFinal1 = (TextView) findViewById(R.id.TvMsgSave1);
        tvSaveFinal2 = (TextView) findViewById(R.id.TvMsgSave2);
        tvSaveFinal3 = (TextView) findViewById(R.id.TvMsgSave3);
        btnFinalSend = (Button) findViewById(R.id.BtnFinalSend);
        tsTab1 = thEditor.newTabSpec("First Tab");
        tsTab2 = thEditor.newTabSpec("Second Tab");
        tsTab3 = thEditor.newTabSpec("Third Tab");
        tsTab4 = thEditor.newTabSpec("Next Tab");
        // Hides the soft keyboard using the window token of the tapped button.
        ibNoKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_keyboard_from(
                        getApplicationContext(), v
                );

            }
        });
        // The tab tags below are matched in the tab change listener
        TabHost.TabSpec spec1 = thEditor.newTabSpec("Tab One");
        // Each tab's content is a panel inside the tab host, and the panel's views are filled
        // right after the tab is added, so each step opens showing stored values.
        spec1.setContent(R.id.RlStep1);
        spec1.setIndicator("第一步\n主題");
        thEditor.addTab(spec1);
        etMsg1.setText(strCustomeMsg1);
        etMsg2.setText(strCustomeMsg2);
        etMsg3.setText(strCustomeMsg3);
        spec1 = thEditor.newTabSpec("Tab Two");
        spec1.setContent(R.id.RlStep2);
        spec1.setIndicator("第二步\n那位");
        thEditor.addTab(spec1);
        etSaveReceiver.setText(strSaveReceiver);
        etSaveSender.setText(strSaveSender);
        spec1 = thEditor.newTabSpec("Tab Three");
        spec1.setContent(R.id.RlStep3);
        spec1.setIndicator("第三步\n全文");
        thEditor.addTab(spec1);
        tvSaveFinal1.setText(strFinalCustom1);
        tvSaveFinal2.setText(strFinalCustom2);
        tvSaveFinal3.setText(strFinalCustom3);
        spec1 = thEditor.newTabSpec("Tab Next");
        // The Next tab reuses the first panel, but its panel is not left on screen because the
        // listener always switches straight on to a step tab.
        spec1.setContent(R.id.RlStep1);
        spec1.setIndicator("下一步");
        thEditor.addTab(spec1);
        // Must run after all four tabs exist, since it paints tab children 0 to 3. The first tab
        // becomes current before the listener is attached, so this first paint is done by hand
        // here.
        setTabHostBackgroud(thEditor, 0);
        rlStep1.setVisibility(View.VISIBLE);
        // Starts with the first canned line as the topic.
        tvTopic.setText(arrCantText[0]);
        thEditor.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Cases match the tags given to the tab specs above; a tag that matches no case
                // does nothing here.
                switch (tabId) {
                    case "Tab One":
                        MyApp.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ui")
                                .setAction("open")
                                .setLabel("tr_editor_tab1")
                                .build());
                        intTabSelectNo = 0;
                        setTabHostBackgroud(thEditor, 0);
                        break;
                    case "Tab Two":
                        MyApp.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ui")
                                .setAction("open")
                                .setLabel("tr_editor_tab2")
                                .build());
                        intTabSelectNo = 1;
                        // Step two hides the ad and step three shows it again, while step one
                        // leaves it as it was.
                        adView.setVisibility(View.GONE);
                        setTabHostBackgroud(thEditor, 1);

                        break;
                    case "Tab Three":
                        MyApp.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ui")
                                .setAction("open")
                                .setLabel("tr_editor_tab3")
                                .build());
                        intTabSelectNo = 2;
                        adView.setVisibility(View.VISIBLE);
                        setTabHostBackgroud(thEditor, 2);
                        // Rebuilds the full text every time step three opens. This overwrites
                        // edits made there earlier unless they were saved to a history slot.
                        updateFinalText();
                        break;
                    case "Tab Next":
                        // The counter holds the step tab last shown, so Next moves on from the
                        // tab on screen, and stays on tab index 2.
                        switch (intTabSelectNo) {
                            // setCurrentTab fires this listener again with the target tab's tag,
                            // and that call updates the counter, background, tracking and, for
                            // step three, the full text. For example, on step two the counter is
                            // 1, so Next calls setCurrentTab(2), which runs the Tab Three case.
                            case 0:
                                intTabSelectNo = 1;
                                thEditor.setCurrentTab(1);

                                break;
                            case 1:
                                intTabSelectNo = 2;
                                thEditor.setCurrentTab(2);

                                break;
                            case 2:
                                thEditor.setCurrentTab(2);

                                break;
                        }

                        break;
                }

            }
        });
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.tracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui")
                        .setAction("open")
                        .setLabel("tr_home_f_editor")
                        .build());
                // Leaves the editor for the main screen.
                Home();
            }
        });

        // Checked shows the canned list and the ad; unchecked shows the custom message panel and
        // hides the ad.
        rbTxtCan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rlTextCan.setVisibility(View.VISIBLE);
                    rlTextCustom.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                } else {
                    rlTextCan.setVisibility(View.GONE);
                    rlTextCustom.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping a canned line makes it the topic that updateFinalText later reads.
        lvCanText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemValue = (String) lvCanText.getItemAtPosition(position);
                tvTopic.setText(itemValue);

            }
        });
        // The OK buttons copy a custom message into the topic view without saving it. The save
        // buttons below store it without changing the topic.
        btnOkCustom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etMsg1.getText().toString();
                tvTopic.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功讀取自訂訊息:" + strTemp, Toast.LENGTH_LONG).show();
            }
        });
        btnOkCustom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etMsg2.getText().toString();
                tvTopic.setText(etMsg2.getText().toString());
                Toast.makeText(getApplicationContext(), "成功讀取自訂訊息:" + strTemp, Toast.LENGTH_LONG).show();
            }
        });

        btnOkCustom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etMsg3.getText().toString();
                tvTopic.setText(etMsg3.getText());
                Toast.makeText(getApplicationContext(), "成功讀取自訂訊息:" + strTemp, Toast.LENGTH_LONG).show();
            }
        });
        btnSaveCustom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePreferenceValue(TAG_CUSTOM_MSG_1, etMsg1.getText().toString());
                Toast.makeText(getApplicationContext(), "成功儲存自訂訊息1", Toast.LENGTH_LONG).show();
            }
        });
        btnSaveCustom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePreferenceValue(TAG_CUSTOM_MSG_2, etMsg2.getText().toString());
                Toast.makeText(getApplicationContext(), "成功儲存自訂訊息2", Toast.LENGTH_LONG).show();
            }
        });
        btnSaveCustom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updatePreferenceValue(TAG_CUSTOM_MSG_3, etMsg3.getText().toString());
                Toast.makeText(getApplicationContext(), "成功儲存自訂訊息3", Toast.LENGTH_LONG).show();
            }
        });
        // Tapping any text field hides the ad; it comes back only when a handler above sets it
        // visible again.
        etMsg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        etMsg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        etMsg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        // Saves the name to preferences only. The field keeps its text, and that text is what
        // updateFinalText and finishMessage read.
        btnSaveReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etSaveReceiver.getText().toString();
                updatePreferenceValue(TAG_SAVE_RECEIVER, strTemp);
                Toast.makeText(getApplicationContext(), "成功儲存收件者", Toast.LENGTH_LONG).show();
            }
        });
        btnSaveSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etSaveSender.getText().toString();
                updatePreferenceValue(TAG_SAVE_SENDER, strTemp);
                Toast.makeText(getApplicationContext(), "成功儲存寄件者", Toast.LENGTH_LONG).show();
            }
        });
        etSaveReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        etSaveSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        etFinalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.setVisibility(View.GONE);
            }
        });
        // Each save slot stores the current full text both in preferences and in its label, so the
        // matching load button can read it back from the label without touching preferences.
        btnSaveFinalCustom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etFinalText.getText().toString();
                updatePreferenceValue(TAG_SAVE_FINAL_CUSTOM_1, strTemp);
                tvSaveFinal1.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功儲存訊息於訊息紀錄1", Toast.LENGTH_LONG).show();
            }
        });
        btnSaveFinalCustom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etFinalText.getText().toString();
                updatePreferenceValue(TAG_SAVE_FINAL_CUSTOM_2, strTemp);
                tvSaveFinal2.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功儲存訊息於訊息紀錄2", Toast.LENGTH_LONG).show();
            }
        });
        btnSaveFinalCustom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = etFinalText.getText().toString();
                updatePreferenceValue(TAG_SAVE_FINAL_CUSTOM_3, strTemp);
                tvSaveFinal3.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功儲存訊息於訊息紀錄3", Toast.LENGTH_LONG).show();
            }
        });
        // Load reads the slot label, not preferences. The label holds the stored value or its
        // placeholder default, so loading an unused slot puts placeholder text into the editor.
        btnLoadFinalCustom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = tvSaveFinal1.getText().toString();
                etFinalText.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功讀取訊息紀錄1", Toast.LENGTH_LONG).show();
            }
        });
        btnLoadFinalCustom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = tvSaveFinal2.getText().toString();
                etFinalText.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功讀取訊息紀錄2", Toast.LENGTH_LONG).show();
            }
        });
        btnLoadFinalCustom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strTemp = tvSaveFinal3.getText().toString();
                etFinalText.setText(strTemp);
                Toast.makeText(getApplicationContext(), "成功讀取訊息紀錄3", Toast.LENGTH_LONG).show();
            }
        });
        btnFinalSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMessage();
            }
        });
        // Only the app-indexing API is added; the client is not connected until onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Gives the selected step tab the on drawable and the other two step tabs the off drawable,
     * and always gives the Next tab at child 3 the down drawable. It works on the four tab
     * children of thEditor, so all four tabs must exist; values other than 0 to 2 leave the
     * backgrounds unchanged.
     */
    public void setTabHostBackgroud(TabHost thObj, int intActTab) {
        switch (intActTab) {
            case 0:
                thEditor.getTabWidget().getChildAt(0).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_on));
                thEditor.getTabWidget().getChildAt(1).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(2).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(3).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_down));
                break;
            case 1:
                thEditor.getTabWidget().getChildAt(0).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(1).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_on));
                thEditor.getTabWidget().getChildAt(2).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(3).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_down));
                break;
            case 2:
                thEditor.getTabWidget().getChildAt(0).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(1).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_off));
                thEditor.getTabWidget().getChildAt(2).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_on));
                thEditor.getTabWidget().getChildAt(3).setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tab_down));
                break;

        }
    }

    /**
     * Starts the main activity and finishes this one, so pressing back from there does not return
     * to the editor.
     */
    public void Home() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Shares the current full text as plain text through a system chooser titled with this
     * activity's title. The subject wraps the sender field's current text, so an empty sender
     * gives a subject with nothing between the hyphens.
     */
    public void finishMessage() {
        MyApp.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("button")
                .setAction("click")
                .setLabel("tr_finish_message")
                .build());
        String strTitle = "來自一位親友-" + etSaveSender.getText().toString() + "-的問候!!";
        String strText = etFinalText.getText().toString();

        // ACTION_SEND with type text/plain lets the chooser list any app that accepts shared text;
        // the subject and text go in the standard extras.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
        intent.putExtra(Intent.EXTRA_TEXT, strText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));

    }

    /**
     * Writes one string under the given key in the shared preferences file. commit() writes
     * synchronously on the calling thread, which here is the UI thread, before it returns.
     */
    public void updatePreferenceValue(String strName, String strText) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(strName, strText);
        editor.commit();
    }

    /**
     * Builds the full text from the current topic view and name fields, not from stored values:
     * receiver, a comma and the topic, then two spaces and the sender, leaving out each name when
     * it is empty. For example, receiver R, topic T and sender S give "R,T  S"; an empty receiver
     * with sender S gives "T  S"; both empty give "T".
     */
    public void updateFinalText() {
        //TvTopic,EtReceiver,EtSender
        String strFinalText = "";
        String strTopic = tvTopic.getText().toString();
        String strReceiver = etSaveReceiver.getText().toString();
        String strSender = etSaveSender.getText().toString();
        if (strReceiver.length() > 0) {
            strFinalText = strReceiver + "," + strTopic;
        } else {
            strFinalText = strTopic;
        }
        if (strSender.length() > 0) {
            strFinalText += "  " + strSender;
        }
        etFinalText.setText(strFinalText);


    }

    /**
     * Hides the soft keyboard attached to the given view's window. HIDE_NOT_ALWAYS leaves it open
     * if it was shown with the forced flag.
     */
    public void hide_keyboard_from(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Connects the client before starting the view action that onStop ends. The action is built
     * from the same values in both methods so that the end call matches the start.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Editor Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://evnemex.taiwanrainfall/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Editor Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://evnemex.taiwanrainfall/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnects only after end, because the end call goes through the connected client.
        client.disconnect();
    }
}
