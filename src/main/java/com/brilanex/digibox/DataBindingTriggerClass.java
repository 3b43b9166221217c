package com.brilanex.digibox;

/**
 * Declares no members, so it holds no state and adds no behaviour.
 */
public class DataBindingTriggerClass {
}
