/*
 * Empty type with no fields or behaviour of its own.
 */
package com.draralio.sdk.entity.comment;

public class NoCommentEntity {
}
