/*
 * Event carrying a non-null Cinema, exposed as a public read-only property.
 */
package com.bravenix.pmkino3.models.event

import com.bravenix.pmkino3.models.Cinema

class SwitchCinemas(val cinema:Cinema): Event
