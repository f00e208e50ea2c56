// Stand-in for Firebase's sign-in (not served by any registry; Google's service cannot be reached): a phone
// credential signs in when its code is the one sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent != null && sent.equals(credential.smsCode)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseException("The verification code is not the one sent"));
    }

    public void signOut() {
        // no signed-in user is kept
    }
}
