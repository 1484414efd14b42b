/*
 * Declares an empty, deprecated public class with no fields or methods.
 */
package dev.kate.dphelper.score64;

@Deprecated
public class OperationArgument{}
