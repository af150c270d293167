package com.torvenex.countries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in the sample account of seed.json and gives its node known content before each test, as
 * MainVariables, the stand-ins and MainActivity's static fields live for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String EMAIL = "traveller@example.com", PASSWORD = "visit197", UID = "sampleTravellerUid";

    @Before
    public void signInAndReset() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        store();
    }

    /** Replaces the user's node with Name, ProgressNumber and pairs of lowercase key and value. */
    static void store(Object... pairs) {
        Map<String, Object> node = new HashMap<>();
        node.put("Name", "Sample Traveller");
        node.put("ProgressNumber", 0L);
        for (int i = 0; i < pairs.length; i += 2) {
            node.put((String) pairs[i], pairs[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(UID).setValue(node);
    }

    /** The value stored under the user's node at key, as a single-value listener reads it. */
    static Object stored(String key) {
        Object[] value = new Object[1];
        MainVariables.myRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** The started activity's controller, for tests that close it. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The activity that from started, created from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
}
