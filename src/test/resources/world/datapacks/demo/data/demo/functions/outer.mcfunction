function demo:greet with args {n:21}
score64 players add G count 1
