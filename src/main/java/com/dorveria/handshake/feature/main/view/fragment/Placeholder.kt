/*
 * Declares an empty class with no members or behavior.
 */
package com.dorveria.handshake.feature.main.view.fragment

class Placeholder
