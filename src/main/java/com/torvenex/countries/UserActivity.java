/*
 * Shows the signed-in user's profile screen with their email, a greeting that updates live from
 * the database, a badge for their current level and a dialog listing every level badge. onCreate
 * binds the views and attaches the Name listener. It then builds the levels dialog with
 * loadLevelsDialog and only after that calls loadBadges, which paints both the screen badge and
 * the dialog badges from main.progressNumber. onDestroy detaches the listener and dismisses the
 * dialog, and the logout button signs out through mAuth and opens LoginActivity.
 */
package com.torvenex.countries;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * currentUser, myRef, mAuth and listOfCountries are not declared here, so they come from
 * MainVariables, whose fields are implicitly static and final.
 */
public class UserActivity extends AppCompatActivity implements MainVariables {
    ImageView userBackButton;
    Button logOutButton;
    TextView nameTV, emailTV;
    /**
     * levelIV and the two external profile buttons live in the activity layout. The level-number
     * views are looked up inside levelsDialog, so they stay null until loadLevelsDialog runs.
     */
    ImageView instagramButton, linkedinButton, levelIV, level0IV, level1IV, level5IV, level10IV, level25IV, level50IV,
            level75IV, level100IV, level125IV, level150IV, level175IV, level197IV;
    TextView levelTV;
    /**
     * Used only as the holder of progressNumber, which loadBadges reads to choose the level shown.
     */
    MainActivity main;
    LinearLayout userLinearLayout;

    /**
     * Built once in loadLevelsDialog and reused for every tap on levelIV.
     */
    Dialog levelsDialog;
    /**
     * Kept so onDestroy can detach the same listener object that was registered on the Name child.
     */
    ValueEventListener nameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // loadBadges reads progressNumber from this instance, so the level it shows depends on the
        // value that field holds here.
        main = new MainActivity();

        userBackButton = findViewById(R.id.userBackButton);
        userBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen and returns to whatever activity is below it in the back
                // stack.
                finish();
            }
        });

        userLinearLayout = findViewById(R.id.userLinearLayout);

        nameTV = findViewById(R.id.nameTV);
        // The user id is shown first so the field is not empty before the database answers. The
        // Name listener below overwrites it on its first callback.
        nameTV.setText(""+currentUser.getUid());
        // The listener stays attached until onDestroy and fires again on every change to Name, so
        // the greeting follows later edits.
        nameListener = myRef.child("Name").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If the Name child has no value, getValue returns null and the greeting reads
                // "Hello, null".
                String name = dataSnapshot.getValue(String.class);
                nameTV.setText("Hello, "+name);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The greeting then keeps whatever text it last had, which is the user id if no
                // data ever arrived.
                Toast.makeText(UserActivity.this,"Error reading Database", Toast.LENGTH_LONG).show();
            }
        });

        emailTV = findViewById(R.id.emailTV);
        // The email is read once here and is not refreshed while the screen is open.
        emailTV.setText("("+currentUser.getEmail()+")");

        levelIV = findViewById(R.id.levelIV);
        levelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // levelsDialog is always built by the time a tap arrives, because loadLevelsDialog
                // runs later in this same onCreate and clicks are handled only after onCreate
                // returns.
                levelsDialog.show();
            }
        });

        levelTV = findViewById(R.id.levelTV);

        logOutButton = findViewById(R.id.logoutButton);

        instagramButton = findViewById(R.id.instagramButton);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile page with ACTION_VIEW, so the system picks the app or browser
                // that handles the link.
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample.traveler/"));
                startActivity(instagramIntent);
            }
        });

        linkedinButton = findViewById(R.id.linkedinButton);
        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent linkedinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/sampletraveler/"));
                startActivity(linkedinIntent);
            }
        });

        // This must run before loadBadges, because loadBadges sets images on the dialog's level
        // views and those fields are null until this method fills them.
        loadLevelsDialog();

        loadBadges();

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * Inflates the levels dialog, keeps a reference to each of its twelve badge views, and gives
     * each one a click listener that toasts that level's name and country threshold. The
     * thresholds in the toasts match the boundaries loadBadges uses to pick a level.
     */
    public void loadLevelsDialog()
    {
        levelsDialog = new Dialog(UserActivity.this);
        // The views must be looked up through levelsDialog and not through the activity, because
        // they belong to the dialog's own content view.
        levelsDialog.setContentView(R.layout.levels_dialog);

        level0IV = levelsDialog.findViewById(R.id.level0IV);
        level1IV = levelsDialog.findViewById(R.id.level1IV);
        level5IV = levelsDialog.findViewById(R.id.level5IV);
        level10IV = levelsDialog.findViewById(R.id.level10IV);
        level25IV = levelsDialog.findViewById(R.id.level25IV);
        level50IV = levelsDialog.findViewById(R.id.level50IV);
        level75IV = levelsDialog.findViewById(R.id.level75IV);
        level100IV = levelsDialog.findViewById(R.id.level100IV);
        level125IV = levelsDialog.findViewById(R.id.level125IV);
        level150IV = levelsDialog.findViewById(R.id.level150IV);
        level175IV = levelsDialog.findViewById(R.id.level175IV);
        level197IV = levelsDialog.findViewById(R.id.level197IV);

        // level0IV only gets a listener. loadBadges never changes its image, so it always shows
        // what the dialog layout sets.
        level0IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"ROOKIE (0 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level1IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"NEWBIE (1 Countrie Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level5IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"TRAINED (5 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level10IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"INVESTIGATOR (10 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level25IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"RESEARCHER (25 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level50IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"INTERMEDIATE (50 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level75IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"PROFICIENT (75 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level100IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"EXPERIENCED (100 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level125IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"ADVANCED (125 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level150IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"ARCH MASTER (150 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        level175IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"SUPREME MASTER (175 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });

        // The top threshold is written as the fixed number 197, while loadBadges compares against
        // listOfCountries.length. The two agree only when that array has 197 entries.
        level197IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(UserActivity.this,"ULTIMATE MASTER (197 Countries Visited)",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the level from main.progressNumber using half-open ranges: 0, [1,5), [5,10),
     * [10,25), [25,50), [50,75), [75,100), [100,125), [125,150), [150,175), [175, length) and
     * exactly listOfCountries.length. It sets the screen badge and title and fills in the dialog
     * badge for the reached level and every lower level. Dialog badges above the reached level
     * keep their layout images.
     */
    public void loadBadges()
    {
        // A negative value, or one above listOfCountries.length, matches no branch. In that case
        // levelIV and levelTV keep their layout defaults and no dialog badge changes.
        if (main.progressNumber == 0)
        {
            levelIV.setImageResource(R.drawable.level0);
            levelTV.setText("ROOKIE");
        } else if (1 <= main.progressNumber && 5 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level1);
            levelTV.setText("NEWBIE");
            level1IV.setImageResource(R.drawable.level1);
        } else if (5 <= main.progressNumber && 10 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level5);
            levelTV.setText("TRAINED");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
        } else if (10 <= main.progressNumber && 25 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level10);
            levelTV.setText("INVESTIGATOR");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
        } else if (25 <= main.progressNumber && 50 > main.progressNumber) {
            // Worked example: progressNumber 37 fails the earlier tests, passes 25 <= 37 < 50, and
            // shows RESEARCHER. The dialog then shows the badges for 1, 5, 10 and 25.
            levelIV.setImageResource(R.drawable.level25);
            levelTV.setText("RESEARCHER");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
        } else if (50 <= main.progressNumber && 75 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level50);
            levelTV.setText("INTERMEDIATE");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
        } else if (75 <= main.progressNumber && 100 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level75);
            levelTV.setText("PROFICIENT");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
        } else if (100 <= main.progressNumber && 125 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level100);
            levelTV.setText("EXPERIENCED");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
            level100IV.setImageResource(R.drawable.level100);
        } else if (125 <= main.progressNumber && 150 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level125);
            levelTV.setText("ADVANCED");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
            level100IV.setImageResource(R.drawable.level100);
            level125IV.setImageResource(R.drawable.level125);
        } else if (150 <= main.progressNumber && 175 > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level150);
            levelTV.setText("ARCH MASTER");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
            level100IV.setImageResource(R.drawable.level100);
            level125IV.setImageResource(R.drawable.level125);
            level150IV.setImageResource(R.drawable.level150);
        } else if (175 <= main.progressNumber && listOfCountries.length > main.progressNumber) {
            levelIV.setImageResource(R.drawable.level175);
            levelTV.setText("SUPREME MASTER");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
            level100IV.setImageResource(R.drawable.level100);
            level125IV.setImageResource(R.drawable.level125);
            level150IV.setImageResource(R.drawable.level150);
            level175IV.setImageResource(R.drawable.level175);
        } else if (main.progressNumber == listOfCountries.length) {
            levelIV.setImageResource(R.drawable.level197);
            levelTV.setText("ULTIMATE MASTER");
            level1IV.setImageResource(R.drawable.level1);
            level5IV.setImageResource(R.drawable.level5);
            level10IV.setImageResource(R.drawable.level10);
            level25IV.setImageResource(R.drawable.level25);
            level50IV.setImageResource(R.drawable.level50);
            level75IV.setImageResource(R.drawable.level75);
            level100IV.setImageResource(R.drawable.level100);
            level125IV.setImageResource(R.drawable.level125);
            level150IV.setImageResource(R.drawable.level150);
            level175IV.setImageResource(R.drawable.level175);
            level197IV.setImageResource(R.drawable.level197);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This detaches the listener so later changes to Name do not call back into a destroyed
        // activity and its views.
        myRef.child("Name").removeEventListener(nameListener);
        // Dismissing the dialog stops it from outliving the activity window it was created with,
        // even if it is still open when the screen is torn down.
        levelsDialog.dismiss();
    }

    private void logout()
    {
        // Signing out comes first, so the login screen opens with no user signed in.
        mAuth.signOut();
        Toast.makeText(UserActivity.this,"Attempting to Log Out", Toast.LENGTH_LONG).show();
        Intent loginIntent = new Intent(UserActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        // This replaces the default transition for the startActivity call just above, so the login
        // screen slides in from below.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
