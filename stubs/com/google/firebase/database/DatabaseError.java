// Stand-in for Firebase's DatabaseError. The in-memory database never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
