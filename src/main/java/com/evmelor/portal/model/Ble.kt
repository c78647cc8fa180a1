/*
 * Declares Ble as an empty class with no members.
 */
package com.evmelor.portal.model

class Ble
