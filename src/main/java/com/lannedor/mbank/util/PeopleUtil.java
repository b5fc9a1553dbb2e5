/*
 * Looks up People records directly by id, or through the PeopleEntities row whose NUMBER column
 * equals a given string.
 */
package com.lannedor.mbank.util;

import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;

public class PeopleUtil {

    public static People getPeopleById(long id) {
        return People.findById(People.class, id);
    }

    public static People getPeople(String people) {
        // Takes the first matching row; with no match, get(0) throws IndexOutOfBoundsException.
        PeopleEntities peopleEntities = PeopleEntities.find(PeopleEntities.class, "`NUMBER` = ?", people).get(0);
        return PeopleUtil.getPeopleById(peopleEntities.getPeopleId());
    }

    public static long getPeopleId(String people) {
        return PeopleUtil.getPeople(people).getId();
    }
}
