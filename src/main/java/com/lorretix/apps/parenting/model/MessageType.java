/*
 * Two values that tell a user's inbox messages apart from outbox messages.
 */
package com.lorretix.apps.parenting.model;

public enum MessageType {
	USER_INBOX, USER_OUTBOX
}
