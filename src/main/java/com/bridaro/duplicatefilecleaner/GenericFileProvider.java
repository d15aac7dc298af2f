/*
 * Empty FileProvider subclass that takes all its behavior from the androidx base class.
 */
package com.bridaro.duplicatefilecleaner;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
