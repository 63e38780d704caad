/* Stand-in for the game's C++ code (libcocos2dcpp): empty. */
