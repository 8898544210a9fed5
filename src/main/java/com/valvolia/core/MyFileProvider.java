/*
 * Subclasses FileProvider unchanged, giving the SDK its own provider class.
 */
package com.valvolia.core;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
