/*
 * Class with no members, handed out through AppComponent.
 */
package com.galmevio.shifu.view.fragment.impl.factory

class FragmentFactory
