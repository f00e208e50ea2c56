// Stand-in for Firebase's instance-id result (Google's push-token service cannot be reached): the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
