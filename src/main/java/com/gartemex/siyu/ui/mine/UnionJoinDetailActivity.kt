/*
 * Declares an empty class with no members and no superclass.
 */
package com.gartemex.siyu.ui.mine

class UnionJoinDetailActivity
