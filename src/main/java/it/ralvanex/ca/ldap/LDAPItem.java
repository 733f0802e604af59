package it.ralvanex.ca.ldap;

/**
 * Voce letta da una directory LDAP (per ora solo un tipo).
 */
public class LDAPItem {
}
