package com.htc.contacts.model;

import java.util.ArrayList;

/** The raw contacts of one contact, as {@link EntityDelta}s. */
public class EntityDeltaList extends ArrayList<EntityDelta> {
}
