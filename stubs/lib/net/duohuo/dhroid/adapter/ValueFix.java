// Stand-in for the dhroid framework (net.duohuo.dhroid): the binding key of the app's value fixer. No
// caller calls a method on it, so it declares none.
package net.duohuo.dhroid.adapter;

public interface ValueFix {
}
