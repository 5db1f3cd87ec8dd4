/*
 * An empty subclass of BaseData; it inherits everything and declares no members of its own.
 */
package ui.modes;

public class BankList extends BaseData {

}
