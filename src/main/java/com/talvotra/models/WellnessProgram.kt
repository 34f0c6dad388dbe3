package com.talvotra.models

/**
 * The user's wellness program as GET user names it; nothing reads its contents.
 */
class WellnessProgram
