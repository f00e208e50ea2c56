/*
 * Callback contract with no-argument hooks for accepting or rejecting a friend request.
 */
package com.ralratia.listener

interface FriendInviteListener {

    fun onFriendRequestAccept()

    fun onFriendRequestReject()

}
