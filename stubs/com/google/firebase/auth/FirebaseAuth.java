// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: it signs in the account
// of seed.json ("account": email, password, uid) and refuses any other email or password.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final JSONObject account;
    private FirebaseUser currentUser;

    private FirebaseAuth(JSONObject account) {
        this.account = account;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            try {
                String seed = new String(FirebaseAuth.class.getResourceAsStream("/seed.json").readAllBytes(), "UTF-8");
                instance = new FirebaseAuth(new JSONObject(seed).getJSONObject("account"));
            } catch (Exception e) {
                throw new IllegalStateException("seed.json cannot be read", e);
            }
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!account.optString("email").equals(email) || !account.optString("password").equals(password)) {
            return Tasks.forException(new Exception("The email address or password is incorrect."));
        }
        currentUser = new FirebaseUser(account.optString("uid"), email);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
