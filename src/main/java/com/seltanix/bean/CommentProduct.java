package com.seltanix.bean;

/**
 * An order product line to be reviewed.
 */
public class CommentProduct extends OrderProduct {
}
