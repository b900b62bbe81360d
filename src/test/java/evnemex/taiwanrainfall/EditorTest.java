/*
 * Robolectric tests of the greeting editor and of MusicSettings. The first test picks a canned
 * topic, fills in receiver and sender, then saves, reloads and shares the text, and checks that a
 * fresh Editor reads it all back. The second covers how tab switches land, the ad's visibility,
 * custom topics, how updateFinalText joins its parts, and the client disconnecting when the screen
 * stops. The third saves music settings through one MusicSettings, reads them with a second, and
 * records which MediaPlayer is started.
 */
package evnemex.taiwanrainfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnemex.util.MusicSettings;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The greeting editor, and MusicSettings of com.evnemex.util. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Works for any TextView, EditText included, and returns its current text as a String.
     */
    private static String text(Activity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    @Test
    public void greetingIsComposedSavedLoadedAndShared() throws Exception {
        // Reached through the home screen's editor button; the test then waits until the editor's
        // private client field reports connected, which is read by reflection.
        Editor editor = StandIns.open(R.id.BtnEditor);
        StandIns.await(ReflectionHelpers.<GoogleApiClient>getField(editor, "client")::isConnected);
        ListView canned = (ListView) editor.findViewById(R.id.LvCanText);
        // Position 1 is the second canned line; clicking it has to copy that same string into the
        // topic view.
        String topic = (String) canned.getItemAtPosition(1);
        canned.performItemClick(canned.getChildAt(1), 1, 1);
        assertEquals(topic, text(editor, R.id.TvTopic));

        TabHost tabs = (TabHost) editor.findViewById(R.id.ThEditor);
        // Asking for tab 3 moves one tab past the current one and stops at 2, so the second
        // request below lands on tab 2, where the final text is built.
        tabs.setCurrentTab(3);
        type(editor, R.id.EtReceiver, "阿明");
        type(editor, R.id.EtSender, "小華");
        editor.findViewById(R.id.BtnSaveReceiver).performClick();
        editor.findViewById(R.id.BtnSaveSender).performClick();
        tabs.setCurrentTab(3);
        assertEquals(2, tabs.getCurrentTab());
        // Built as receiver, a comma, the topic, two spaces, then the sender.
        String greeting = "阿明," + topic + "  小華";
        assertEquals(greeting, text(editor, R.id.EtFinalText));

        // Overwriting the box and then loading proves the load reads the saved copy rather than
        // the box.
        editor.findViewById(R.id.BtnSave2).performClick();
        type(editor, R.id.EtFinalText, "改過的");
        editor.findViewById(R.id.BtnLoad2).performClick();
        assertEquals(greeting, text(editor, R.id.EtFinalText));

        editor.findViewById(R.id.BtnFinalSend).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND, and its
        // subject carries the sender's name.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("來自一位親友-小華-的問候!!", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(greeting, share.getStringExtra(Intent.EXTRA_TEXT));

        // A new Editor in the same test reads receiver, sender and saved greeting back, so they
        // persist in storage, not in the first instance's fields.
        Activity again = Robolectric.buildActivity(Editor.class).setup().get();
        assertEquals("阿明", text(again, R.id.EtReceiver));
        assertEquals("小華", text(again, R.id.EtSender));
        assertEquals(greeting, text(again, R.id.TvMsgSave2));

        editor.findViewById(R.id.IbHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finalTextNextTabCustomTopicsAndAd() {
        // The controller is kept so the test can pause and stop this same instance at the end.
        ActivityController<Editor> controller = Robolectric.buildActivity(Editor.class).setup();
        Editor editor = controller.get();
        View ad = editor.findViewById(R.id.adView);
        TabHost tabs = (TabHost) editor.findViewById(R.id.ThEditor);
        // Tab 3 acts as "next": from 1 it lands on 2, from 2 it stays on 2, and from 0 it lands on
        // 1.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(3);
        assertEquals(2, tabs.getCurrentTab());
        // The ad shows on tab 2 and is gone on tab 1.
        assertEquals(View.VISIBLE, ad.getVisibility());
        tabs.setCurrentTab(3);
        assertEquals(2, tabs.getCurrentTab());
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(3);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(View.GONE, ad.getVisibility());

        // Choosing custom text swaps the canned list for the custom layout, and the ad stays
        // hidden.
        editor.findViewById(R.id.RbCustom).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.RlTextCustom).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.RlTextCan).getVisibility());
        assertEquals(View.GONE, ad.getVisibility());
        type(editor, R.id.EtMsgCustom3, "平安");
        editor.findViewById(R.id.BtnOkCustom3).performClick();
        editor.findViewById(R.id.BtnSaveCustom3).performClick();
        // Only the typed, confirmed and saved custom text is expected in a fresh editor.
        assertEquals("平安", text(Robolectric.buildActivity(Editor.class).setup().get(), R.id.EtMsgCustom3));

        // Parts are joined only when present: a lone topic gives "平安", a sender adds two spaces
        // and the name, and a receiver adds the name and a comma in front, as in "阿明,平安".
        editor.updateFinalText();
        assertEquals("平安", text(editor, R.id.EtFinalText));
        type(editor, R.id.EtSender, "小華");
        editor.updateFinalText();
        assertEquals("平安  小華", text(editor, R.id.EtFinalText));
        type(editor, R.id.EtReceiver, "阿明");
        type(editor, R.id.EtSender, "");
        editor.updateFinalText();
        assertEquals("阿明,平安", text(editor, R.id.EtFinalText));

        // Pausing and stopping must disconnect the client that the first test waited to connect.
        controller.pause().stop();
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(editor, "client").isConnected());
    }

    @Test
    public void musicSettingsAreKeptAndPlayTheChosenEffect() {
        // A plain Activity serves only as context, so MusicSettings is tested apart from Editor.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] played = new boolean[3];
        MediaPlayer[] players = new MediaPlayer[3];
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // Each subclass records its start in played[n], so no media needs to be loaded.
            players[i] = new MediaPlayer() {
                @Override
                public void start() {
                    played[n] = true;
                }
            };
        }
        // Each save call writes one setting; the second instance reads all three through
        // initMusicAndEffectValue.
        MusicSettings saved = new MusicSettings(activity, "MyPrefsFile", players);
        saved.boolIsMusicEnable = true;
        saved.boolIsEffectEnable = true;
        // Effect numbers count from 1: effect 3 starts players[2] only.
        saved.intEffect = 3;
        saved.saveEnableMusic();
        saved.saveEnableEffect();
        saved.saveEffectChoice();

        MusicSettings settings = new MusicSettings(activity, "MyPrefsFile", players);
        settings.initMusicAndEffectValue();
        assertTrue(settings.boolIsMusicEnable);
        settings.checkAndPlayEffect();
        assertTrue(played[2] && !played[0] && !played[1]);

        // Neither a disabled effect nor effect 4, which has no player, starts anything or throws.
        played[2] = false;
        settings.boolIsEffectEnable = false;
        settings.checkAndPlayEffect();
        settings.boolIsEffectEnable = true;
        settings.intEffect = 4;
        settings.checkAndPlayEffect();
        assertFalse(played[0] || played[1] || played[2]);
    }
}
