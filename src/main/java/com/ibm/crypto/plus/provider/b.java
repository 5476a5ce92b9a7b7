/*
 * Declares a package-private interface with no members.
 */
package com.ibm.crypto.plus.provider;

interface b {
}
