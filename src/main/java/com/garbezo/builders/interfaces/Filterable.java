/*
 * Contract for components that can be given a Filtre to apply.
 */
package com.garbezo.builders.interfaces;

import com.garbezo.metier.Filtre;

public interface Filterable {
    void applyFilter(Filtre filtre);
}
