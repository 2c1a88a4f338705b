package com.ixdevo.mydocpro.models;

/**
 * Attachment of a MessagesArray message; nothing reads its fields.
 */
public class Attachment {
}
