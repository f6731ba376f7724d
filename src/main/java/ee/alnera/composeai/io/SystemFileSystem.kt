package ee.alnera.composeai.io

import okio.FileSystem

/** The host's real file system, the default for file I/O that tests may swap out. */
val systemFileSystem: FileSystem = FileSystem.SYSTEM
