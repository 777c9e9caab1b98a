/*
 * Declares a public class with an empty body: no fields, constructors or methods.
 */
package com.dorlarel.feimang.fragment.jdialog;

public class SaoMaContactAdapter

{
}
